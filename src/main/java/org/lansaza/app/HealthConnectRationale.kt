/*
 * Draws the full-screen Health Connect permission rationale in Compose. The caller supplies only
 * two callbacks, one for the privacy-policy text button and one for the close button. The screen
 * keeps no state of its own apart from its scroll position. All texts come from string resources,
 * while the button labels are composable lambdas held in HealthConnectRationaleSingletons. The
 * private DataTypeItem draws each bullet row.
 */
package org.lansaza.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Rationale UI shown from top to bottom: headline, description, four data-type bullets, privacy
 * note, then two buttons.
 */
@Composable
fun HealthConnectRationaleScreen(onPrivacyPolicyClick: () -> Unit, onCloseClick: () -> Unit) {
    // The Surface paints the theme background across the whole screen, so the onBackground text
    // colours below contrast with it.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
        // Both inset paddings apply before the 24 dp padding, and the scroll wraps last of all.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Its own 16 dp top and 24 dp bottom padding add to the column's 24 dp padding.
            Text(
                text = stringResource(R.string.health_connect_rationale_headline),
                modifier = Modifier.padding(top = 16.dp, bottom = 24.dp),
                color = MaterialTheme.colors.onBackground,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // The 0.8 alpha dims the description against the headline, which uses onBackground at
            // full strength.
            Text(
                text = stringResource(R.string.health_connect_rationale_description),
                modifier = Modifier.padding(bottom = 24.dp),
                color = MaterialTheme.colors.onBackground.copy(alpha = 0.8f),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
            )

            // Bullets render in call order: steps, calories, sleep, exercise.
            DataTypeItem(stringResource(R.string.health_connect_rationale_steps))
            DataTypeItem(stringResource(R.string.health_connect_rationale_calories))
            DataTypeItem(stringResource(R.string.health_connect_rationale_sleep))
            DataTypeItem(stringResource(R.string.health_connect_rationale_exercise))

            // Puts a fixed 24 dp gap between the last bullet row and the privacy note.
            Spacer(modifier = Modifier.height(24.dp))

            // The 16 dp horizontal padding lines the note up with the bullet rows, which use the
            // same horizontal inset.
            Text(
                text = stringResource(R.string.health_connect_rationale_privacy),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colors.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )

            // This spacer separates the privacy note from the buttons.
            Spacer(modifier = Modifier.weight(1f))

            // Button labels come from HealthConnectRationaleSingletons lambdas. The click
            // callbacks pass through unchanged.
            TextButton(
                onClick = onPrivacyPolicyClick,
                modifier = Modifier.padding(bottom = 8.dp),
                content = HealthConnectRationaleSingletons.privacyPolicyButtonLambda,
            )
            // The close button spans the column's width; its 16 dp bottom padding adds to the
            // column's 24 dp.
            Button(
                onClick = onCloseClick,
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                content = HealthConnectRationaleSingletons.closeButtonLambda,
            )
        }
    }
}

/**
 * Draws one row made of a primary-coloured bullet glyph followed by the item text. Each row has 8
 * dp of vertical padding, so two neighbouring rows leave 16 dp between their texts.
 */
@Composable
private fun DataTypeItem(text: String) {
    // With fillMaxWidth the row takes the column's full width, so its content starts at the
    // leading edge even though the column centres its children.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The 12 dp end padding separates the bullet glyph from the text.
        Text(
            text = "\u2022",
            modifier = Modifier.padding(end = 12.dp),
            color = MaterialTheme.colors.primary,
            fontSize = 16.sp,
        )
        // 0.9 alpha here versus 0.8 for the description.
        Text(
            text = text,
            color = MaterialTheme.colors.onBackground.copy(alpha = 0.9f),
            fontSize = 14.sp,
        )
    }
}
