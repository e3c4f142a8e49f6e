/*
 * Declares the activity-scoped injection entry point that fills EditorActivity's injected fields.
 */
package org.lansaza.lib.editor;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = EditorActivity.class)
@GeneratedEntryPoint
@InstallIn({ ActivityComponent.class })
public interface EditorActivityComponent {
  void inject(EditorActivity p0);
}
