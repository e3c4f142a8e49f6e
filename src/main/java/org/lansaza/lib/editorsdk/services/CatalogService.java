/*
 * Declares the editor's formula operations: fetching the whole catalog, checking a formula string
 * and looking up one function by name. Each one answers with an EditorResult wrapper.
 */
package org.lansaza.lib.editorsdk.services;

import app.editor.model.EditorResult;
import app.editor.model.FormulaCatalogDescriptor;
import app.editor.model.FormulaFunctionDescriptor;
import app.editor.model.FormulaValidationResult;

import org.jetbrains.annotations.NotNull;

public interface CatalogService {

    @NotNull
    EditorResult<FormulaCatalogDescriptor> getFormulaCatalog();

    @NotNull
    EditorResult<FormulaValidationResult> validateFormula(@NotNull String formula);

    @NotNull
    EditorResult<FormulaFunctionDescriptor> getFormula(@NotNull String name);
}
