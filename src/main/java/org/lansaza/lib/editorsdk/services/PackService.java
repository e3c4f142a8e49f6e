/*
 * Declares module-spec queries: the full ModuleSpecsDescriptor, and the property specs of one
 * module chosen by id, each wrapped in an EditorResult.
 */
package org.lansaza.lib.editorsdk.services;

import app.editor.model.EditorResult;
import app.editor.model.ModuleSpecsDescriptor;
import app.editor.model.PropertySpecDescriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PackService {

    @NotNull
    EditorResult<ModuleSpecsDescriptor> getModuleSpecs();

    @NotNull
    EditorResult<List<PropertySpecDescriptor>> listPropertySpecs(@NotNull String moduleId);
}
