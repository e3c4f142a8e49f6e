/*
 * Represents audio recording together with audio-settings access, mapping a grant to the
 * VISUALIZER content flag.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import res.R;

public class RecordAudioPermission extends AppPermission {
    /**
     * Fixed per class once RequestCodes.next is called at class load.
     */
    private static final int REQUEST_CODE = RequestCodes.next();

    @Override
    @NonNull
    public String[] getPermissions() {
        // Both strings are requested together, and under the base all-of rule isGranted needs
        // both.
        return new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS
        };
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_record_audio);
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_record_audio_rationale);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        // A grant maps to the VISUALIZER content flag.
        return ContentFlags.VISUALIZER;
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_chart_bar_stacked;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_record_audio;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Only presets whose update flags include 262144 need this permission.
        return preset.getUpdateFlags().hasFlags(262144);
    }
}
