/*
 * Runs the first-launch introduction as a slide pager. Welcome and support slides are built only
 * until the intro is marked shown; after them come one slide per still-missing permission and a
 * closing slide. Skipping and the back key work only once storage and location are both granted,
 * and each slide can also hide skip. A granted permission starts a background task that does that
 * permission's follow-up work and then advances one slide. The location slide's left button
 * instead opens a picker whose choice is saved to preferences and config.
 */
package org.lansaza.lib.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import org.lansaza.lib.caching.KFileDiskCache;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.EditorKContext;
import org.lansaza.lib.editor.dialogs.LocationPickerDialog;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.ThemeUtils;

public abstract class KustomIntro extends AppIntro implements LocationPickerDialog.OnLocationSelection, IntroSlideButtonListener {

    private static final String logTag = KLog.makeLogTag(KustomIntro.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.clearCache();
        // setTheme comes before super.onCreate so the views it creates use the dark theme.
        setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setIndicatorColor(
                ThemeUtils.resolveColor(this, R.color.kustom_dark_accent),
                ThemeUtils.resolveColor(this, R.color.kustom_intro_title)
        );
        // Skip starts visible only when both permissions are already granted; onSlideChanged
        // re-evaluates it for each slide.
        showSkipButton(isSkipAllowed());

        // Permission and closing slides are built on every run, so a returning user sees only what
        // is still missing.
        if (!KEditorConfig.getInstance(this).appIntroShown()) {
            onAddWelcomeSlide();
            onAddSupportSlide();
        }
        onAddPermissionSlides();
        onAddClosingSlide();
    }

    @Override
    public void onLeftButtonClick(@NonNull IntroSlide slide) {
        // Only slides carrying the location permission react, and the location slide is the only
        // one given left button text below.
        if (Permission.LOCATION.hasAndroidPermission(slide.getPermissions())) {
            LocationPickerDialog.Builder builder = new LocationPickerDialog.Builder(this)
                    .setShowTZOption(true)
                    .setShowGPSOption(true)
                    .setOnLocationSelection(this);
            builder.build().show();
        }
    }

    @Override
    public void onLocationSelected(String woeid) {
        // A picked location is saved and the user moves past the location slide without granting
        // the permission.
        storeLocation(woeid);
        showNextSlide();
    }

    @Override
    public void onGPSSelected() {
        // Unlike a manual choice, choosing GPS stores the location but does not advance the slide.
        storeLocation("");
    }

    protected void storeLocation(String woeid) {
        // The same value is written to the settings preferences under the location mode key for
        // slot 0 and to KConfig location option 0.
        getSharedPreferences("settings", Context.MODE_APPEND).edit()
                .putString("settings_locationmode0", woeid)
                .apply();
        KConfig.getInstance(this).setLocationOption(0, woeid);
    }

    protected void onAddWelcomeSlide() {
        addSlide(new IconIntroSlide.Builder(
                getString(R.string.app_name),
                String.format("%s. %s", getString(R.string.intro_welcome), getString(R.string.intro_swipe)))
                .setIcon(KTypeface.Icon.kst_logo)
                .build());
    }

    protected void onAddSupportSlide() {
        addSlide(new SupportIntroSlide.Builder(
                getString(R.string.intro_support),
                getString(R.string.intro_support_desc))
                .build());
    }

    protected void onAddPermissionSlides() {
        // Each permission slide is added only while its permission is missing. With both granted,
        // the pager goes straight from the support slide to the closing slide, or shows only the
        // closing slide on later runs.
        if (!Permission.EXTERNAL_STORAGE.check(this)) {
            addSlide(new IconIntroSlide.Builder(
                    Permission.EXTERNAL_STORAGE.getShortName(this),
                    Permission.EXTERNAL_STORAGE.getLabel(this))
                    .setIcon(Permission.EXTERNAL_STORAGE.getIcon())
                    .setPermissions(Permission.EXTERNAL_STORAGE.getAndroidPermissions())
                    .build());
        }
        if (!Permission.LOCATION.check(this)) {
            addSlide(new IconIntroSlide.Builder(
                    Permission.LOCATION.getShortName(this),
                    Permission.LOCATION.getLabel(this))
                    .setIcon(Permission.LOCATION.getIcon())
                    .setPermissions(Permission.LOCATION.getAndroidPermissions())
                    .setLeftButtonText(getString(R.string.intro_location_manual))
                    .build());
        }
    }

    protected void onAddClosingSlide() {
        IconIntroSlide.Builder slide = new IconIntroSlide.Builder(
                getString(R.string.intro_end),
                getString(R.string.intro_end_desc))
                .setIcon(CommunityMaterial.Icon.cmd_emoticon_cool)
                .setNoSkipButton();
        addSlide(slide.build());
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        KLog.d(logTag, "Skipped: %s", currentFragment);
        // Skip and done both mark the intro shown before finishing, so the welcome and support
        // slides are not built next time.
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
        // newFragment is cast to IntroSlide, so every added slide must be one, and a null new
        // slide hides skip. Example: with both permissions granted, reaching the closing slide
        // still hides skip because of its no-skip flag.
        showSkipButton(isSkipAllowed() && newFragment != null && ((IntroSlide) newFragment).shouldShowSkipButton());
        // Reaching the last slide counts as having seen the intro, even if the user then leaves
        // without pressing done.
        if (getSlides().indexOf(newFragment) == getSlides().size() - 1) {
            KEditorConfig.getInstance(this).setAppIntroShown(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while either permission is missing, so the intro cannot be left this
        // way.
        if (isSkipAllowed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == IntroSlide.REQUEST_PERMISSION) {
            // One granted result is enough: the task starts once with the whole requested array
            // and the loop stops. Example: results [DENIED, GRANTED] start it at the second entry,
            // while [DENIED] starts nothing and the slide stays.
            for (int pResult : grantResults) {
                if (pResult == PackageManager.PERMISSION_GRANTED) {
                    new PermissionTask(this, R.string.editor_dialog_loading).execute(permissions);
                    break;
                }
            }
        }
        // super is called for every request code, matched or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void showNextSlide() {
        getPager().setCurrentItem(getPager().getCurrentItem() + 1);
    }

    protected boolean isSkipAllowed() {
        return (Permission.EXTERNAL_STORAGE.check(this)
                && Permission.LOCATION.check(this));
    }

    @SuppressLint("StaticFieldLeak")
    private class PermissionTask extends ProgressAsyncTask<String[], Void, String[]> {

        public PermissionTask(Context context, int messageId) {
            super(context, messageId);
        }

        @Override
        protected String[] doInBackground(String[]... permissions) {
            // Only the first vararg is used; it is the permissions array that was passed to
            // execute.
            String[] p = permissions[0];
            // Storage is checked first, so if the array holds both storage and location
            // permissions, only the storage follow-up runs.
            if (Permission.EXTERNAL_STORAGE.hasAndroidPermission(p)) {
                Permission.EXTERNAL_STORAGE.onPermissionGranted(getContext());
                getContext().sendBroadcast(new Intent("org.lansaza.action.SD_CONTENT_CHANGED"));
            } else if (Permission.LOCATION.hasAndroidPermission(p)) {
                Permission.LOCATION.onPermissionGranted(getContext());
            }
            return p;
        }

        @Override
        protected void onPostExecute(String[] p) {
            super.onPostExecute(p);
            // The cache and file-manager resets run here on the UI thread after the background
            // work. The pager then advances one slide whichever permission was handled.
            if (Permission.EXTERNAL_STORAGE.hasAndroidPermission(p)) {
                KFileDiskCache.invalidateAttempts();
                EditorKContext.getInstance(getContext()).invalidateFileManager();
            }
            showNextSlide();
        }
    }
}
