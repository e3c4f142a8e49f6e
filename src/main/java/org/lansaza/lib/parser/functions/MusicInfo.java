/*
 * Evaluates the "mi" function, which returns one property of the current media playback chosen by
 * its single argument. vol reads the media-stream level from the volume broker, and every other
 * name is answered by the music broker. When the context has update flags, each branch records an
 * update interval, and the music branch also records a feature flag, so the caller knows how often
 * the value must be refreshed. pos, percent and cover overwrite the interval set earlier in their
 * branch. A missing argument is reported as a FunctionException.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.VolumeBroker;
import org.lansaza.lib.music.MediaState;
import org.lansaza.lib.options.VolumeStream;
import org.lansaza.lib.parser.ExpressionContext;

public class MusicInfo extends DocumentedFunction {
    public MusicInfo() {
        super("mi", R.string.function_music, 1);
        addArgument(ArgType.OPTION, "type", R.string.function_music_arg_param, false);
        addExample("album", R.string.function_music_example_album);
        addExample("artist", R.string.function_music_example_artist);
        addExample("title", R.string.function_music_example_title);
        // Expression examples show mi output passed into other functions: tf formats len and pos
        // as mm:ss, and ni takes the player package to fetch its icon.
        addExpressionExample("$tf(mi(len), mm:ss)$", R.string.function_music_example_len_mmss);
        addExpressionExample("$tf(mi(pos), mm:ss)$", R.string.function_music_example_pos_mmss);
        addExample("len", R.string.function_music_example_len);
        addExample("pos", R.string.function_music_example_pos);
        addExample("vol", R.string.function_music_example_vol);
        addExample("percent", R.string.function_music_example_percent);
        addExample("cover", R.string.function_music_example_covertart);
        addExample("package", R.string.function_music_example_pkg);
        addExample("track", R.string.function_music_example_track);
        addExpressionExample("$ni(mi(package), bicon)$", R.string.function_music_example_pkg_icon);
        // The state example is documented with every MediaState value.
        addEnumExample("$mi(state)$", R.string.function_music_example_state, EnumSet.allOf(MediaState.class));
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext ctx) throws FunctionException {
        try {
            String param = args.next().toString().trim();

            if ("vol".equalsIgnoreCase(param)) {

                // The interval is recorded only when the context asks for update flags. Otherwise
                // evaluation leaves ctx untouched.
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(134217728L);
                }
                // Volume is read from the volume broker instead of the music broker, and unlike
                // the music branch it sets no feature flag.
                VolumeBroker vb = (VolumeBroker) ctx.getKContext().getBroker(BrokerType.VOLUME);
                return vb.getVolume(VolumeStream.MEDIA.getStreamType());

            } else {

                // The broker lookup and the flags come before the name is matched, so even an
                // unknown name records them before it throws below.
                MusicBroker mb = (MusicBroker) ctx.getKContext().getBroker(BrokerType.MUSIC);
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(16384L);
                    ctx.setFeatureFlag(256);
                }

                if ("artist".equalsIgnoreCase(param)) {
                    return mb.getArtist();
                }

                if ("album".equalsIgnoreCase(param)) {
                    return mb.getAlbum();
                }

                if ("title".equalsIgnoreCase(param)) {
                    return mb.getTrackTitle();
                }

                if ("len".equalsIgnoreCase(param)) {
                    return mb.getDuration();
                }

                if ("state".equalsIgnoreCase(param)) {
                    return mb.getState();
                }

                if ("package".equalsIgnoreCase(param)) {
                    return mb.getMusicPackage();
                }

                if ("track".equalsIgnoreCase(param)) {
                    return mb.getQueueCount();
                }

                if ("pos".equalsIgnoreCase(param)) {
                    // Position changes during playback, so this replaces the interval set at the
                    // start of the branch.
                    if (ctx.hasUpdateFlags()) {
                        ctx.setUpdateInterval(65536L);
                    }
                    return mb.getPosition();
                }

                if ("percent".equalsIgnoreCase(param)) {
                    if (ctx.hasUpdateFlags()) {
                        ctx.setUpdateInterval(65536L);
                    }
                    // A duration of 0 would make the division below meaningless, so 0 is returned
                    // directly, as an Integer rather than a double.
                    if (mb.getDuration() == 0) {
                        return 0;
                    }
                    // Starting with 100.0 forces double arithmetic. A duration of 200 and a
                    // position of 50 give 100.0 / 200 * 50 = 25.0.
                    return 100.0 / mb.getDuration() * mb.getPosition();
                }

                if ("cover".equalsIgnoreCase(param)) {
                    if (ctx.hasUpdateFlags()) {
                        ctx.setUpdateInterval(32768L);
                    }
                    return mb.getMusicCoverPath();
                }

                throw new FunctionException("Invalid music parameter: " + param);
            }
        } catch (NoSuchElementException nse) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_music;
    }
}
