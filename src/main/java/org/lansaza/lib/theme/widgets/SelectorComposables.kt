/*
 * Builds a demo of two MultiSelector rows, each backed by its own remembered index. The
 * onOptionSelected callback writes the chosen index back, which recomposes the selector with the
 * new selectedIndex. The preview wraps the same content in a Surface. Both composables are exposed
 * as lambdas that are created once when the object initializes and then read through getters.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Column of two MultiSelector instances, each keeping its own selected index.
 */
internal object SelectorComposables {
    @Composable
    private fun selectorPreview() {
        Surface(
            color = MaterialTheme.colors.c(),
            content = selectorContentLambda,
        )
    }

    @Composable
    private fun selectorContent() {
        // remember keeps each index across recompositions, and both rows start on their first
        // option.
        var firstSelected by remember { mutableStateOf(0) }
        var secondSelected by remember { mutableStateOf(0) }
        val options = listOf("KWGT", "Image")
        val numbers = listOf("Sit", "Amet", "Consectetur", "Elit", "Quis")

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The callback ignores its second argument and keeps only the index.
            MultiSelector(
                options = options,
                selectedIndex = firstSelected,
                onOptionSelected = { index, _ ->
                    firstSelected = index
                },
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .height(36.dp),
            )

            // This is the same wiring as the first row, with five options and a taller 56 dp
            // height.
            MultiSelector(
                options = numbers,
                selectedIndex = secondSelected,
                onOptionSelected = { index, _ ->
                    secondSelected = index
                },
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .height(56.dp),
            )
        }
    }

    /**
     * Each read returns the same lambda instance that was stored when the object was created.
     */
    val selectorContentLambdaValue: @Composable () -> Unit
        get() = selectorContentLambda
    val selectorPreviewLambdaValue: @Composable () -> Unit
        get() = selectorPreviewLambda

    private var selectorContentLambda: @Composable () -> Unit = { selectorContent() }

    private var selectorPreviewLambda: @Composable () -> Unit = { selectorPreview() }
}
