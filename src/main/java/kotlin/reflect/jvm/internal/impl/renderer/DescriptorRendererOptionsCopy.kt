/*
 * Produces a field-by-field copy of a descriptor renderer options object, so that properties can
 * be reassigned on the copy without reassigning them on the source.
 */
package kotlin.reflect.jvm.internal.impl.renderer

/**
 * Starts from a default-constructed DescriptorRendererOptionsImpl and assigns each listed property
 * from the receiver. Any property that is not listed here keeps its default value in the copy. A
 * new option must therefore get its own line below, or the copy will not carry it.
 */
fun DescriptorRendererOptionsImpl.copy() =
    DescriptorRendererOptionsImpl().also { copy ->
        copy.withDefinedIn = withDefinedIn
        copy.startFromDeclarationKeyword = startFromDeclarationKeyword
        copy.startFromName = startFromName
        copy.debugMode = debugMode
        copy.classWithPrimaryConstructor = classWithPrimaryConstructor
        copy.renderDefaultVisibility = renderDefaultVisibility
        copy.renderDefaultModality = renderDefaultModality
        copy.modifiers = modifiers
        copy.normalizedVisibilities = normalizedVisibilities
        copy.includeAdditionalModifiers = includeAdditionalModifiers
        copy.alwaysRenderModifiers = alwaysRenderModifiers
        copy.renderConstructorKeyword = renderConstructorKeyword
        copy.renderUnabbreviatedType = renderUnabbreviatedType
        copy.renderTypeExpansions = renderTypeExpansions
        copy.textFormat = textFormat
        copy.boldOnlyForNamesInHtml = boldOnlyForNamesInHtml
        copy.excludedAnnotationClasses = excludedAnnotationClasses
        copy.excludedTypeAnnotationClasses = excludedTypeAnnotationClasses
        copy.annotationFilter = annotationFilter
        copy.annotationArgumentsRenderingPolicy = annotationArgumentsRenderingPolicy
        copy.eachAnnotationOnNewLine = eachAnnotationOnNewLine
        copy.renderDefaultAnnotationArguments = renderDefaultAnnotationArguments
        copy.withoutTypeParameters = withoutTypeParameters
        copy.withoutSuperTypes = withoutSuperTypes
        copy.secondaryConstructorsAsPrimary = secondaryConstructorsAsPrimary
        copy.presentableUnresolvedTypes = presentableUnresolvedTypes
        copy.renderCompanionObjectName = renderCompanionObjectName
        copy.propertyAccessorRenderingPolicy = propertyAccessorRenderingPolicy
        copy.renderConstructorDelegation = renderConstructorDelegation
        copy.withoutReturnType = withoutReturnType
        copy.classifierNamePolicy = classifierNamePolicy
        copy.parameterNameRenderingPolicy = parameterNameRenderingPolicy
        copy.receiverAfterName = receiverAfterName
        copy.renderPrimaryConstructorParametersAsProperties = renderPrimaryConstructorParametersAsProperties
        copy.actualPropertiesInPrimaryConstructor = actualPropertiesInPrimaryConstructor
        copy.enhancedTypes = enhancedTypes
        copy.verbose = verbose
        copy.unitReturnType = unitReturnType
        copy.includePropertyConstant = includePropertyConstant
        // Renderer, normalizer and handler properties are carried over in the same way as the
        // plain flags, so the copy uses the same values for these hooks as the source.
        copy.propertyConstantRenderer = propertyConstantRenderer
        copy.defaultParameterValueRenderer = defaultParameterValueRenderer
        copy.typeNormalizer = typeNormalizer
        copy.parameterNamesInFunctionalTypes = parameterNamesInFunctionalTypes
        copy.informativeErrorType = informativeErrorType
        copy.withSourceFileForTopLevel = withSourceFileForTopLevel
        copy.overrideRenderingPolicy = overrideRenderingPolicy
        copy.uninferredTypeParameterAsName = uninferredTypeParameterAsName
        copy.valueParametersHandler = valueParametersHandler
        copy.renderFunctionContracts = renderFunctionContracts
        // This is the last assignment; also returns copy itself, which becomes the function's
        // result.
        copy.renderAbbreviatedTypeComments = renderAbbreviatedTypeComments
    }
