/*
 * Evaluates the "mq" function, which reads entries of the music broker's queue. The first argument
 * picks what to return: "len" needs nothing more, while "title" and "sub" also need an integer
 * index. Unlike mi, these names are matched case-sensitively. The update interval and feature flag
 * are recorded before any argument is read, using the same values as mi's music branch.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.parser.ExpressionContext;

public class MusicQueue extends DocumentedFunction {

    public MusicQueue() {
        super("mq",
                R.string.function_music,
                1,
                2);
        addArgument(ArgType.OPTION, "type", R.string.function_music_queue_arg_index, false);
        addArgument(ArgType.OPTION, "index", R.string.function_music_queue_arg_param, true);
        // The example indexes are built from mi(track), so they address the entries just after and
        // just before the current one.
        addExample(String.format("%s, mi(track) + 1", "title"), R.string.function_music_queue_example_title);
        addExample(String.format("%s, mi(track) - 1", "sub"), R.string.function_music_queue_example_sub);
        addExample("len", R.string.function_music_queue_example_len);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext ctx) throws FunctionException {

        MusicBroker mb = (MusicBroker) ctx.getKContext().getBroker(BrokerType.MUSIC);
        if (ctx.hasUpdateFlags()) {
            ctx.setUpdateInterval(16384L);
            ctx.setFeatureFlag(256);
        }

        try {
            String param = nextString(args);
            // The match uses equals, so "LEN" does not match and falls through to the error below.
            if ("len".equals(param)) {
                return mb.getQueueIndex();
            }

            // The index is read before title or sub is matched, and both names share it.
            int index = nextInt(args);
            if ("title".equals(param)) {
                return mb.getQueueTitle(index);
            }

            if ("sub".equals(param)) {
                return mb.getSubTitle(index);
            }

            throw new FunctionException("Invalid music queue parameter: " + param);
        } catch (NoSuchElementException nse) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_playlist_check;
    }
}
