/*
 * Base fragment for onboarding slides in an AppIntro pager, with all content taken from its
 * arguments bundle. A subclass Builder collects title, description, permissions, left-button text
 * and a no-skip flag. Its getArguments packs them under the ARG_ keys, the constructor attaches
 * that bundle, and the getters read it back, so a re-created slide keeps its content. As
 * AppIntro's page policy, the slide blocks paging through isPolicyRespected until its permissions
 * are granted. When blocked, onUserIllegallyRequestedNextPage requests them with
 * REQUEST_PERMISSION. Left-button clicks are forwarded to the activity if it implements
 * IntroSlideButtonListener.
 */
package org.lansaza.lib.editor.intro;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.github.paolorotolo.appintro.ISlideSelectionListener;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UniqueStaticID;

public abstract class IntroSlide extends Fragment implements View.OnClickListener, ISlideBackgroundColorHolder, ISlidePolicy, ISlideSelectionListener {

    protected static final String ARG_TITLE = "title";
    protected static final String ARG_DESC = "desc";
    protected static final String ARG_PERMISSIONS = "permissions";
    protected static final String ARG_LEFT_BUTTON = "left_button";
    protected static final String ARG_NO_SKIP_BUTTON = "no_skip_button";

    /**
     * Request code that KustomIntro.onRequestPermissionsResult compares against to recognise
     * results of requests made by slides.
     */
    protected static final int REQUEST_PERMISSION = UniqueStaticID.allocate();

    private static final String logTag = KLog.makeLogTag(IntroSlide.class);

    /**
     * Empty constructor for framework re-creation; the arguments are restored by the framework.
     */
    public IntroSlide() {
    }

    @SuppressLint("ValidFragment")
    protected IntroSlide(Builder builder) {
        // Attaches the builder's bundle here, before the fragment is added, so every getter below
        // can read it.
        setArguments(builder.getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kw_intro_base, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.title)).setText(getTitle());
        ((TextView) view.findViewById(R.id.desc)).setText(getDesc());

        String leftBtnText = getLeftButtonText();
        view.findViewById(R.id.button_left).setOnClickListener(this);
        // The button is hidden when its text is null or empty, although the click listener is set
        // either way.
        view.findViewById(R.id.button_left).setVisibility(TextUtils.isEmpty(leftBtnText) ? View.GONE : View.VISIBLE);
        ((Button) view.findViewById(R.id.button_left)).setText(leftBtnText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_left) {
            // Clicks are dropped when the hosting activity does not implement the listener.
            if (getActivity() instanceof IntroSlideButtonListener) {
                ((IntroSlideButtonListener) getActivity()).onLeftButtonClick(this);
            }
        }
    }

    @Override
    public String toString() {
        // Returns the title, so log lines that format a slide show its title.
        return getTitle();
    }

    @Override
    public int getDefaultBackgroundColor() {
        // Resolved from the theme's colorPrimaryDark attribute.
        return ThemeUtils.getThemeColor(getContext(), R.attr.colorPrimaryDark);
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        // Ignored while the fragment has no view, for example before onCreateView or after the
        // view is destroyed.
        if (getView() != null) {
            getView()
                    .findViewById(R.id.main)
                    .setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onSlideSelected() {
        KLog.d(logTag, "OnSlideSelected: %s", getTitle());
    }

    @Override
    public void onSlideDeselected() {
        KLog.d(logTag, "OnSlideDeselected: %s", getTitle());
    }

    @Override
    public boolean isPolicyRespected() {
        return checkPermissions();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // A slide without permissions requests nothing; checkPermissions already returns true for
        // it.
        if (getPermissions() != null) {
            ActivityCompat.requestPermissions(getActivity(), getPermissions(), REQUEST_PERMISSION);
        }
    }

    public abstract static class Builder {

        private boolean noSkipButton = false;
        private final String title;
        private final String desc;
        /**
         * Stays null unless setPermissions is called, and getPermissions then returns null.
         */
        private String permissions[];
        private String leftButtonText;

        public Builder(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }

        public Builder setPermissions(String[] perms) {
            permissions = perms;
            return this;
        }

        public Builder setNoSkipButton() {
            noSkipButton = true;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            leftButtonText = text;
            return this;
        }

        /**
         * Builds a new bundle on each call; subclass overrides add their own keys to it.
         */
        protected Bundle getArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_TITLE, title);
            bundle.putString(ARG_DESC, desc);
            bundle.putBoolean(ARG_NO_SKIP_BUTTON, noSkipButton);
            bundle.putStringArray(ARG_PERMISSIONS, permissions);
            bundle.putString(ARG_LEFT_BUTTON, leftButtonText);
            return bundle;
        }

        public abstract <T extends IntroSlide> T build();

    }

    @Nullable
    public String[] getPermissions() {
        return getArguments().getStringArray(ARG_PERMISSIONS);
    }

    @NonNull
    protected String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    @NonNull
    protected String getDesc() {
        return getArguments().getString(ARG_DESC);
    }

    @Nullable
    protected String getLeftButtonText() {
        return getArguments().getString(ARG_LEFT_BUTTON);
    }

    protected final boolean shouldShowSkipButton() {
        // The skip button shows only when the flag is unset and there is no left button, so a
        // slide with left-button text, such as the location slide, hides it.
        return !getArguments().getBoolean(ARG_NO_SKIP_BUTTON, false) && TextUtils.isEmpty(getLeftButtonText());
    }

    private boolean checkPermissions() {
        if (getPermissions() != null) {
            // If the permissions include a location one, Permission.LOCATION.check alone decides
            // the result, and the per-permission loop is not used.
            if (Permission.LOCATION.hasAndroidPermission(getPermissions())) {
                return Permission.LOCATION.check(getContext());
            } else {
                for (String perm : getPermissions()) {
                    // A single permission not granted is enough to block the slide.
                    if (ContextCompat.checkSelfPermission(getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        // Reached when there are no permissions or all of them are granted.
        return true;
    }

}
