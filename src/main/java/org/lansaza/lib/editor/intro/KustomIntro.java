/*
 * Abstract AppIntro activity that assembles the onboarding slides and records when the intro has
 * been seen. onCreate forces the dark theme. It then adds welcome and support slides only when
 * KEditorConfig says the intro was not shown, a slide for each of storage and location access not
 * yet granted, and a closing slide. When a permission grant arrives, PermissionTask runs the
 * matching Permission handlers behind a progress dialog and then advances one page. The location
 * slide's left button opens a location picker instead, and the chosen location is stored in two
 * places. Skipping, finishing or reaching the last slide sets the shown flag.
 */
package org.lansaza.lib.editor.intro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KTypeface;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.dialogs.LocationPickerDialog;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.ThemeUtils;

public abstract class KustomIntro extends AppIntro implements LocationPickerDialog.OnLocationSelection, IntroSlideButtonListener {

    private static final String logTag = KLog.makeLogTag(KustomIntro.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.clearCache();
        // The theme is set before super.onCreate so the views the base activity creates use it.
        setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);

        setIndicatorColor(ThemeUtils.resolveColor(this, R.color.kustom_dark_accent),
                ThemeUtils.resolveColor(this, R.color.kustom_intro_title));

        // Skip stays hidden while either storage or location access is missing.
        showSkipButton(isSkipAllowed());

        KEditorConfig config = KEditorConfig.getInstance(this);
        if (!config.appIntroShown()) {
            onAddWelcomeSlide();
            onAddSupportSlide();
        }
        // Permission and closing slides are added on every launch, not only the first.
        onAddPermissionSlides();
        onAddClosingSlide();
    }

    @Override
    public void onLeftButtonClick(@NonNull IntroSlide slide) {
        // Only a slide whose permissions include a location one reacts; the button on other slides
        // does nothing.
        if (Permission.LOCATION.hasAndroidPermission(slide.getPermissions())) {
            new LocationPickerDialog.Builder(this)
                    .setShowTZOption(true)
                    .setShowGPSOption(true)
                    .setOnLocationSelection(this)
                    .build()
                    .show();
        }
    }

    @Override
    public void onLocationSelected(String location) {
        storeLocation(location);
        // A manual location choice also moves the pager forward, while the GPS choice below only
        // stores an empty location and stays on the slide.
        showNextSlide();
    }

    @Override
    public void onGPSSelected() {
        storeLocation("");
    }

    protected void storeLocation(String location) {
        // The location is written both to the "settings" preferences and to KConfig as location
        // option 0.
        getSharedPreferences("settings", Context.MODE_APPEND)
                .edit()
                .putString("settings_locationmode0", location)
                .apply();
        KConfig.getInstance(this)
                .setLocationOption(0, location);

    }

    protected void onAddWelcomeSlide() {
        addSlide(new IconIntroSlide.Builder(
                getString(R.string.app_name),
                String.format("%s. %s", getString(R.string.intro_welcome), getString(R.string.intro_swipe))
        )
                .setIcon(KTypeface.Icon.kst_logo)
                .build()
        );
    }

    protected void onAddSupportSlide() {
        addSlide(new SupportIntroSlide.Builder(
                getString(R.string.intro_support),
                getString(R.string.intro_support_desc)
        )
                .build());
    }

    protected void onAddPermissionSlides() {
        // Each permission slide is added only while that access is not granted.
        if (!Permission.EXTERNAL_STORAGE.check(this)) {
            addSlide(new IconIntroSlide.Builder(
                    Permission.EXTERNAL_STORAGE.getShortName(this),
                    Permission.EXTERNAL_STORAGE.getLabel(this)
            )
                    .setIcon(Permission.EXTERNAL_STORAGE.getIcon())
                    .setPermissions(Permission.EXTERNAL_STORAGE.getAndroidPermissions())
                    .build());
        }
        if (!Permission.LOCATION.check(this)) {
            addSlide(new IconIntroSlide.Builder(
                    Permission.LOCATION.getShortName(this),
                    Permission.LOCATION.getLabel(this)
            )
                    .setIcon(Permission.LOCATION.getIcon())
                    .setPermissions(Permission.LOCATION.getAndroidPermissions())
                    .setLeftButtonText(getString(R.string.intro_location_manual))
                    .build());
        }
    }

    protected void onAddClosingSlide() {
        addSlide(new IconIntroSlide.Builder(
                getString(R.string.intro_end),
                getString(R.string.intro_end_desc)
        )
                .setIcon(CommunityMaterial.Icon.cmd_emoticon_cool)
                .setNoSkipButton()
                .build());
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        KLog.d(logTag, "Skipped: %s", currentFragment);
        // The flag is set before finishing, so the next launch leaves out the welcome and support
        // slides.
        KEditorConfig.getInstance(this).setAppIntroShown(true);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        KLog.d(logTag, "Done");
        KEditorConfig.getInstance(this).setAppIntroShown(true);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        KLog.d(logTag, "Switched from %s to %s", oldFragment, newFragment);
        // The cast relies on every slide being an IntroSlide, which holds for all slides added in
        // this class.
        showSkipButton(isSkipAllowed()
                && newFragment != null
                && ((IntroSlide) newFragment).shouldShowSkipButton());
        // Arriving on the last slide already counts as having seen the intro, even if done is
        // never pressed.
        if (getSlides().indexOf(newFragment) == getSlides().size() - 1) {
            KEditorConfig.getInstance(this).setAppIntroShown(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while either permission is still missing.
        if (isSkipAllowed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == IntroSlide.REQUEST_PERMISSION) {

            // One granted result is enough to start a task for the whole permissions array, and
            // the break keeps it to one task.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    new PermissionTask(this, R.string.editor_dialog_loading)
                            .execute(new String[][]{permissions});
                    break;
                }
            }
        }
        // Always forwarded to the base class, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    protected void showNextSlide() {
        getPager().setCurrentItem(getPager().getCurrentItem() + 1);
    }

    protected boolean isSkipAllowed() {
        return Permission.EXTERNAL_STORAGE.check(this) &&
                Permission.LOCATION.check(this);
    }

    private class PermissionTask extends ProgressAsyncTask {

        public PermissionTask(Context context, int dialogTitleResId) {
            super(context, dialogTitleResId);
        }

        /**
         * Runs off the main thread through doInBackground and calls onPermissionGranted for each
         * name that belongs to storage or location; other names are skipped.
         */
        protected Void grantPermissions(String[]... input) {
            for (String permission : input[0]) {
                if (Permission.EXTERNAL_STORAGE.hasAndroidPermission(permission)) {
                    Permission.EXTERNAL_STORAGE.onPermissionGranted(KustomIntro.this);
                } else if (Permission.LOCATION.hasAndroidPermission(permission)) {
                    Permission.LOCATION.onPermissionGranted(KustomIntro.this);
                }
            }
            return null;
        }

        protected void onTaskFinished(Void result) {
            // Lets the base class run its post-execute handling before the pager advances.
            super.onPostExecute(result);
            showNextSlide();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because execute was given a String[][], which becomes params
            // unchanged.
            return grantPermissions((String[][]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onTaskFinished((Void) o);
        }
    }
}
