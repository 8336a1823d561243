/*
 * Renders one step of the sell-car photo checklist: a gallery of every captured shot once all are
 * done, or otherwise guidance for the active shot with camera, review, save and spoken-instruction
 * controls. All state is owned by the caller and passed in, and this code only reads or writes it.
 * A capture moves in this order: openCamera records the target file in captureTarget and then
 * launches the camera. A capture held in pending is shown for review, and savePending copies it
 * into a fixed per-shot file, records the path through the view model, clears pending and advances
 * activeId.
 */
package com.solbenor.android.ui.customer

import android.content.Context
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.solbenor.android.data.state.PHOTO_CHECKLIST
import com.solbenor.android.data.state.PhotoChecklistItem
import com.solbenor.android.data.state.ShotKind
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold
import java.io.File

/**
 * A composable function object that carries every value the step needs. allDone, active, hasNext
 * and activeIndex are fixed when the object is built, while the MutableState fields let clicks
 * write back to state that the caller owns.
 */
private class SellCarPhotosStepContent(
    val allDone: Boolean,
    val active: PhotoChecklistItem,
    val context: Context,
    val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    val activeId: MutableState<String?>,
    val photos: State<Map<String, String>>,
    val pending: MutableState<File?>,
    val viewModel: SellCarPhotosViewModel,
    val hasNext: Boolean,
    val activeIndex: Int,
    val captureTarget: MutableState<File?>,
    val tts: MutableState<TextToSpeech?>,
    val ttsReady: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // When allDone is true the guidance is replaced by the tile gallery, and active is not
            // shown.
            if (allDone) {
                Text(t("All Set! 🎉"), color = CustomerColors.ink, fontFamily = rajdhaniBold, fontSize = 18.sp, modifier = Modifier.padding(bottom = 8.dp))
                Text(
                    t("All {n} photos captured. Here's everything together — tap any one to retake it.", "n" to PHOTO_CHECKLIST.size),
                    color = CustomerColors.muted,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 14.dp),
                    lineHeight = 18.sp,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Declared as a FlowRowScope extension, so it can only be called inside a
                    // FlowRow like this one.
                    FlowPhotoTiles(activeId, photos)
                }
            } else {
                Text(t(active.label), color = CustomerColors.ink, fontFamily = rajdhaniBold, fontSize = 18.sp, modifier = Modifier.padding(bottom = 8.dp))

                val pulse = rememberInfiniteTransition(label = "guide-pulse")
                // k runs from 0 to 1 over 800 ms and then back again, because of
                // RepeatMode.Reverse, and drives the pulsing guide art below.
                val k by pulse.animateFloat(
                    initialValue = 0f, targetValue = 1f,
                    animationSpec = infiniteRepeatable(animation = tween(800), repeatMode = RepeatMode.Reverse),
                    label = "k",
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 240.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(CustomerColors.blue.copy(alpha = 0.06f))
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Car-angle and engine shots get a 220 dp art area and all other kinds get 90
                    // dp. At k = 0 the art has alpha 0.55 and scale 0.94, and at k = 1 it has
                    // alpha 1.0 and scale 1.06.
                    GuideArt(
                        active,
                        Modifier.fillMaxWidth().height(if (active.kind == ShotKind.CAR_ANGLE || active.kind == ShotKind.ENGINE) 220.dp else 90.dp)
                            .graphicsLayer { alpha = 0.55f + 0.45f * k; scaleX = 0.94f + 0.12f * k; scaleY = 0.94f + 0.12f * k },
                        iconSize = 60.dp,
                    )
                }
                Text(
                    t(active.instruction), color = CustomerColors.muted, fontSize = 12.5.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.padding(start = 6.dp, end = 6.dp, top = 10.dp, bottom = 14.dp), lineHeight = 18.sp,
                )

                // An unsaved capture takes precedence over the stored photo. thumb is only read in
                // the branch where justCaptured is null, so there it is the saved path from
                // photos.
                val justCaptured = pending.value
                val thumb = justCaptured?.absolutePath ?: photos.value[active.id]

                // There are three cases: a fresh capture awaiting Retake or Save, an already-saved
                // photo offering Retake, or no photo yet, which shows only the open-camera button.
                if (justCaptured != null) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        AsyncImage(
                            model = justCaptured, contentDescription = null, contentScale = ContentScale.Crop,
                            modifier = Modifier.size(140.dp, 100.dp).clip(RoundedCornerShape(8.dp)),
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            SmallButton(t("Retake"), primary = false, icon = Icons.Outlined.CameraAlt) {
                                openCamera(context, active, camera, captureTarget)
                            }
                            SmallButton(t("Save"), primary = true, icon = Icons.Filled.Check) {
                                // This is the only place a pending capture is committed. Retake
                                // leaves pending as it is.
                                savePending(context, active, hasNext, activeIndex, pending, viewModel, activeId)
                            }
                        }
                    }
                } else if (thumb != null) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        AsyncImage(
                            model = File(thumb), contentDescription = null, contentScale = ContentScale.Crop,
                            modifier = Modifier.size(140.dp, 100.dp).clip(RoundedCornerShape(8.dp)),
                        )
                        SmallButton(t("Retake"), primary = false, icon = Icons.Outlined.CameraAlt) { openCamera(context, active, camera, captureTarget) }
                    }
                } else {
                    Surface(
                        onClick = { openCamera(context, active, camera, captureTarget) },
                        shape = RoundedCornerShape(10.dp), color = CustomerColors.blue,
                    ) { Text(t("📷 Open Camera"), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 18.dp, vertical = 11.dp)) }
                }

                // The text is translated once here, so the click lambda speaks the same
                // instruction that is shown above.
                val spokenInstruction = t(active.instruction)
                Text(
                    t("🔊 Replay instructions"), color = CustomerColors.blue, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 10.dp).clickable { speak(tts, ttsReady, spokenInstruction) },
                )
            }
        }
    }
}

/** Camera into a fresh cacheDir/shared temp file, remembered in [captureTarget]. */
private fun openCamera(context: Context, active: PhotoChecklistItem, camera: ManagedActivityResultLauncher<Uri, Boolean>, captureTarget: MutableState<File?>) {
    // The millisecond timestamp makes each capture a new file, so a retake does not overwrite the
    // capture under review. The shared directory is created if it is missing. The authority string
    // must match a FileProvider declared for this package, or getUriForFile throws.
    val file = File(File(context.cacheDir, "shared").apply { mkdirs() }, "pending_${active.id}_${System.currentTimeMillis()}.jpg")
    // The file is recorded before launching, because the camera result only reports success as a
    // Boolean and not where the image went.
    captureTarget.value = file
    camera.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
}

/** Keeps the pending capture as cacheDir/sellcar/<id>.jpg, stores it and moves to the next shot. */
private fun savePending(
    context: Context, active: PhotoChecklistItem, hasNext: Boolean, activeIndex: Int,
    pending: MutableState<File?>, viewModel: SellCarPhotosViewModel, activeId: MutableState<String?>,
) {
    // With nothing pending, the call does nothing.
    val tmp = pending.value ?: return
    // The name is fixed per shot id, so saving a retake replaces the earlier saved file for that
    // shot.
    val dest = File(File(context.cacheDir, "sellcar").apply { mkdirs() }, "${active.id}.jpg")
    // setPhoto runs only after the copy succeeds. On failure a toast is shown and the return exits
    // savePending itself, leaving the temp file and pending in place so the user can press Save
    // again.
    runCatching { tmp.copyTo(dest, overwrite = true) }.onSuccess { viewModel.store.setPhoto(active.id, dest.absolutePath) }
        .onFailure { Toast.makeText(context, "Could not save photo", Toast.LENGTH_SHORT).show(); return }
    // The temp file is removed only after the copy to its permanent location has succeeded.
    tmp.delete()
    pending.value = null
    // Advances to the next checklist entry; for example, activeIndex 2 moves to
    // PHOTO_CHECKLIST[3]. This relies on hasNext meaning activeIndex + 1 is in range. On the last
    // shot activeId stays the same.
    if (hasNext) activeId.value = PHOTO_CHECKLIST[activeIndex + 1].id
}

/**
 * Before the engine reports ready, the request is silently dropped. QUEUE_FLUSH cuts off any
 * instruction already being spoken, and "guide" is the utterance id.
 */
private fun speak(tts: MutableState<TextToSpeech?>, ttsReady: MutableState<Boolean>, text: String) {
    if (ttsReady.value) tts.value?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "guide")
}

/** One tile per captured shot; a tap makes that shot active again. */
@Composable
private fun FlowRowScope.FlowPhotoTiles(activeId: MutableState<String?>, photos: State<Map<String, String>>) {
    // Tiles follow checklist order, and entries with no stored path are skipped by return@forEach.
    PHOTO_CHECKLIST.forEach { item ->
        val path = photos.value[item.id] ?: return@forEach
        // Setting activeId re-selects the shot. Whether the guidance view returns depends on how
        // the caller derives allDone.
        Column(Modifier.clickable { activeId.value = item.id }, horizontalAlignment = Alignment.CenterHorizontally) {
            AsyncImage(File(path), item.label, Modifier.size(96.dp, 72.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
            Text(t(item.label), color = CustomerColors.muted, fontSize = 10.sp, modifier = Modifier.padding(top = 3.dp))
        }
    }
}
