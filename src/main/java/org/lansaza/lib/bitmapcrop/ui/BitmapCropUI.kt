/*
 * Shows a screen for cropping a bitmap. BitmapCropScreen reads the view model's state, hands the
 * current value to the scaffold, and sends each user action back to the view model. The scaffold
 * hosts a CropImageView inside an AndroidView and keeps a reference to it in remembered state. The
 * top bar's buttons use that reference to rotate, flip or take the cropped result. A progress
 * indicator shows until the state holds a bitmap, and ErrorSnackBar removes each error message by
 * id once it is dismissed.
 */
package org.lansaza.lib.bitmapcrop.ui

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.FrameLayout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.canhub.cropper.CropImageView

import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.ErrorSnackBar

import resources.R

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BitmapCropScreen(viewModel: ImageCropViewModel, scaffoldState: ScaffoldState = rememberScaffoldState()) {
    // collectAsState subscribes to the view model's flow for as long as this composable is in the
    // composition, and each emission triggers recomposition with the new state.
    val uiStateFlow = viewModel.state.collectAsState()
    val uiState = collectUiState(uiStateFlow)
    BitmapCropUIScaffold(uiState, scaffoldState) { event -> handleEvent(viewModel, event) }

    ErrorSnackBar(uiState, scaffoldState) { messageId -> onErrorDismissed(viewModel, messageId) }
}

/**
 * Reading value during composition registers the read, so a new state from the flow recomposes
 * BitmapCropScreen.
 */
private fun collectUiState(uiState: State<BitmapCropUIState>): BitmapCropUIState {
    return uiState.value
}

/**
 * Maps each action to exactly one view model call.
 */
private fun handleEvent(viewModel: ImageCropViewModel, event: CropAction) {
    when (event) {
        is CropAction.OnSelectUri -> viewModel.selectUri(event.uri)
        CropAction.OnCancel -> viewModel.dismiss()
        is CropAction.OnSaveBitmap -> viewModel.saveBitmap(event.bitmap)
    }
}

/**
 * The Long delivered by ErrorSnackBar is passed unchanged to removeMessage.
 */
private fun onErrorDismissed(viewModel: ImageCropViewModel, messageId: Long) {
    viewModel.removeMessage(messageId)
}

@Composable
@ExperimentalMaterialApi
fun BitmapCropUIScaffold(
    uiState: BitmapCropUIState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    eventHandler: (CropAction) -> Unit,
) {
    // Holds the crop view created by the AndroidView factory so the top bar callbacks can reach
    // it. It is null until that factory runs, so every use goes through ?. and does nothing before
    // then.
    val cropViewState = remember { mutableStateOf<CropImageView?>(null) }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            BitmapCropUITopBar(
                Modifier.windowInsetsPadding(WindowInsets.statusBars),
                onCancel = { eventHandler(CropAction.OnCancel) },
                onSave = {
                    val bitmap: Bitmap? =
                        cropViewState.value?.getCroppedImage(0, 0, CropImageView.RequestSizeOptions.NONE)
                    bitmap?.let {
                        // Zero width and height with RequestSizeOptions.NONE ask for the crop at
                        // the image's own resolution.
                        eventHandler(CropAction.OnSaveBitmap(it))
                    } ?: run {
                        // If there is no crop view yet or it yields no bitmap, save falls back to
                        // cancel, so the view model is dismissed rather than given nothing.
                        eventHandler(CropAction.OnCancel)
                    }
                },
                onRotate = { cropViewState.value?.rotateImage(90) },
                onFlip = { isVertical -> if (isVertical) cropViewState.value?.flipImageVertically() else cropViewState.value?.flipImageHorizontally() },
            )
        },
        backgroundColor = Color.Transparent,
    ) { padding ->
        if (uiState.bitmap != null) {
            AndroidView(
                factory = { context ->
                    FrameLayout(context).apply {
                        // Set up CropImageView once; recompositions reuse it with the user's crop
                        val cropView = CropImageView(context)
                        // Auto zoom is off and the crop window is a free-ratio rectangle, so the
                        // user can drag any width and height.
                        cropView.isAutoZoomEnabled = false
                        cropView.cropShape = CropImageView.CropShape.RECTANGLE
                        cropView.setFixedAspectRatio(false)
                        addView(cropView) // Add the CropImageView to the container
                        // Setting the reference here, inside the factory, means it is filled only
                        // once the view exists, which is after the first composition with a
                        // bitmap.
                        cropViewState.value = cropView // Store reference
                    }
                },
                modifier = Modifier.padding(padding).fillMaxSize(),
                update = { frameLayout ->
                    // setImageBitmap resets the crop window, so it runs only for a new bitmap. The
                    // container's tag holds the bitmap last set.
                    if (frameLayout.tag !== uiState.bitmap) {
                        // The check uses identity (!==), not equality. A new Bitmap object with
                        // the same pixels still resets the crop window, while a recomposition that
                        // passes the same object leaves the user's crop alone.
                        frameLayout.tag = uiState.bitmap
                        cropViewState.value?.setImageBitmap(uiState.bitmap) // Set the bitmap
                    }
                },
            )
        } else {
            // No bitmap yet: show a progress indicator
            Box(
                modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars).fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = AppTheme.colors.accent,
                )
            }
        }
    }
}

@Composable
fun BitmapCropUITopBar(
    modifier: Modifier = Modifier,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    onRotate: () -> Unit,
    onFlip: (Boolean) -> Unit,
) {
    // Padding is 4 dp at the start, 0 at the top, 20 at the end and 4 at the bottom, added after
    // the caller's modifier. With a transparent background and zero elevation, the bar sits
    // directly over the content behind it.
    TopAppBar(
        title = {},
        modifier = modifier.padding(4.dp, 0.dp, 20.dp, 4.dp),
        navigationIcon = {
            AppToolbarButton(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = stringResource(android.R.string.cancel),
                onClick = { onCancel() },
            )
        },
        actions = {
            // Rotate
            AppToolbarButton(
                painter = painterResource(R.drawable.ic_rotate),
                contentDescription = stringResource(R.string.editor_settings_bmp_rotate),
                onClick = { onRotate() },
            )
            // Flip vertical
            AppToolbarButton(
                painter = painterResource(R.drawable.ic_flip_vertical),
                contentDescription = stringResource(R.string.option_rotate_flip_x),
                onClick = { onFlip(true) },
            )
            // Flip horizontal
            AppToolbarButton(
                painter = painterResource(R.drawable.ic_flip_horizontal),
                contentDescription = stringResource(R.string.option_rotate_flip_y),
                onClick = { onFlip(false) },
            )
            // Save crop
            AppToolbarButton(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = stringResource(android.R.string.ok),
                onClick = { onSave() },
            )
        },
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Preview(name = "Bitmap crop", uiMode = UI_MODE_NIGHT_YES)
@Preview(name = "Bitmap crop (light)", showBackground = true, uiMode = UI_MODE_NIGHT_NO)
@Composable
fun BitmapCropUICrop() {
    // Builds a 400 by 400 preview image. ARGB_8888 bitmaps start fully transparent, so the white
    // square from 50 to 350 is surrounded by a 50 px transparent border.
    val bitmap =
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            val paint =
                Paint().apply {
                    color = Color.White.toArgb()
                    style = Paint.Style.FILL
                }

            canvas.drawRect(50f, 50f, 350f, 350f, paint)
        }

    AppTheme {
        // The empty handler means the preview's buttons do nothing. Because the state already
        // holds a bitmap, the preview shows the crop view rather than the progress indicator.
        BitmapCropUIScaffold(
            BitmapCropUIState(bitmap = bitmap),
            eventHandler = {},
        )
    }
}
