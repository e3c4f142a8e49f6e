/*
 * Intro slide that adds a no-widget content block below the base slide's content and opens a
 * tutorial video when its tutorial view is tapped. Its Builder returns this subclass, so slides
 * built through it get the extra layout. onCreateView inflates the block into R.id.content_low and
 * makes that area visible. onViewCreated then wires the tutorial click, which needs R.id.tutorial
 * to exist in the resulting view.
 */
package org.lansaza.lib.editor.intro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.R;

public class NoWidgetIntroSlide extends IntroSlide implements View.OnClickListener {

    public static class Builder extends IntroSlide.Builder {

        public Builder(String title, String description) {
            super(title, description);
        }

        @Override
        public NoWidgetIntroSlide build() {
            return new NoWidgetIntroSlide(this);
        }
    }

    /**
     * Fragments are re-created by the system through their no-argument constructor.
     */
    public NoWidgetIntroSlide() {
    }

    /**
     * Lint flags fragment constructors with arguments; this one is reached through Builder.build.
     */
    @SuppressLint("ValidFragment")
    public NoWidgetIntroSlide(Builder builder) {
        super(builder);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tutorial) {
            KEditorEnv.openVideoURI(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // If the base slide produced no view, there is nowhere to add the extra content.
        if (v != null) {
            inflater.inflate(R.layout.kw_intro_no_widget, (ViewGroup) v.findViewById(R.id.content_low), true);
            v.findViewById(R.id.content_low).setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tutorial).setOnClickListener(this);
    }

}
