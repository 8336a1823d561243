/*
 * Guides the user through capturing one photo for each entry of PHOTO_CHECKLIST, reading progress
 * from viewModel.store.photos, a map from shot id to a saved file path. The camera button creates
 * a temp file under cache/shared and hands it to the system camera through a FileProvider URI; a
 * successful capture becomes the pending file. Save & Next copies the pending file to
 * cache/sellcar/<id>.jpg, records that path with store.setPhoto, and moves to the next shot.
 * activeId decides which guide, spoken instruction and photo are shown, and Continue calls onDone
 * only once every shot has a photo.
 */
package com.solbenor.android.ui.customer

import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.TireRepair
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.R
import com.solbenor.android.data.state.PHOTO_CHECKLIST
import com.solbenor.android.data.state.PhotoChecklistItem
import com.solbenor.android.data.state.ShotKind
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold
import java.io.File
import java.util.Locale

/** Drawable artwork for a shot angle, or null when the shot has none. */
private fun angleArt(id: String): Int? = when (id) {
  "front" -> R.drawable.angle_front
  "front_left" -> R.drawable.angle_front_left
  "front_right" -> R.drawable.angle_front_right
  "left_side" -> R.drawable.angle_left_side
  "right_side" -> R.drawable.angle_right_side
  "back" -> R.drawable.angle_back
  "back_left" -> R.drawable.angle_back_left
  "back_right" -> R.drawable.angle_back_right
  "engine" -> R.drawable.angle_engine
  else -> null
}

/**
 * Shows the shot's reference drawable when angleArt maps its id; otherwise it shows a centred icon
 * for the shot's kind at iconSize. The caller's modifier goes to whichever of the two is drawn, so
 * the caller sets the size in both cases.
 */
@Composable
fun GuideArt(item: PhotoChecklistItem, modifier: Modifier, iconSize: Dp) {
  val art = angleArt(item.id)
  if (art != null) {
    Image(
      painter = painterResource(art),
      contentDescription = item.label,
      contentScale = ContentScale.Fit,
      modifier = modifier,
    )
  } else {
    // No artwork: fall back to an icon for the kind of shot.
    Box(modifier, contentAlignment = Alignment.Center) {
      // ODOMETER and TYRE get their own icons, and every other kind shares the document icon.
      val icon = when (item.kind) {
        ShotKind.ODOMETER -> Icons.Outlined.Speed
        ShotKind.TYRE -> Icons.Outlined.TireRepair
        else -> Icons.Outlined.Description
      }
      Icon(icon, null, Modifier.size(iconSize), tint = CustomerColors.blue)
    }
  }
}

/**
 * Shared green for the captured-photo tick, the Captured pill and the primary SmallButton fill.
 */
private val GREEN = Color(0xFF159447)

/**
 * Sell Car Photo Guide.
 *
 * One card holds the shot list, the active shot's guide with the camera button, and the
 * captured photo of the active shot; a thumbnail grid of all shots follows below it.
 *
 * Camera capture writes a temp file, which is committed to a stable name on Save & Next.
 * Text-to-speech reads the instruction aloud whenever the active shot changes.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SellCarPhotosScreen(
  onDone: () -> Unit,
  viewModel: SellCarPhotosViewModel = hiltViewModel(),
) {
  // The map's keys are shot ids and its values are file paths, as the captured-photo panel shows
  // when it builds a File from photos[active.id]; any change in the store recomposes the screen.
  val photos by viewModel.store.photos.collectAsState()
  // Starts on the first shot without a photo, or on the first shot when all are done, so
  // PHOTO_CHECKLIST must not be empty. For example, if only "front" is saved, the screen opens on
  // the next item in the list.
  var activeId by remember {
    mutableStateOf(PHOTO_CHECKLIST.firstOrNull { it.id !in photos }?.id ?: PHOTO_CHECKLIST.first().id)
  }
  // A capture waiting for Save & Next; while it is set, the captured panel shows it instead of the
  // saved photo.
  var pending by remember { mutableStateOf<File?>(null) }
  val context = LocalContext.current
  // Saveable, so the target file survives activity recreation while the camera app is in front,
  // and the result callback still knows which file was written.
  val captureTarget = rememberSaveable { mutableStateOf<File?>(null) }

  // Text-to-speech: read the current step aloud (Indian English, slightly slower).
  var tts by remember { mutableStateOf<TextToSpeech?>(null) }
  // speak() does nothing until the engine reports successful initialisation.
  var ttsReady by remember { mutableStateOf(false) }
  // Keyed on Unit, so one engine is created when the screen enters composition and released on
  // dispose; stop() cuts off any speech before shutdown() frees the engine.
  DisposableEffect(Unit) {
    // The init callback may run later; any status other than SUCCESS leaves ttsReady false, and
    // the screen then stays silent.
    val engine = TextToSpeech(context) { if (it == TextToSpeech.SUCCESS) ttsReady = true }
    tts = engine
    onDispose { engine.stop(); engine.shutdown() }
  }

  // activeId is only ever set from checklist ids, so the index is found and the lookup below
  // cannot get -1.
  val activeIndex = PHOTO_CHECKLIST.indexOfFirst { it.id == activeId }
  val active = PHOTO_CHECKLIST[activeIndex]
  // Counts entries in the store's map, so allDone holds when that count equals the checklist size.
  val doneCount = photos.size
  val allDone = doneCount == PHOTO_CHECKLIST.size
  // False on the last shot, so Save & Next there saves without moving on.
  val hasNext = activeIndex < PHOTO_CHECKLIST.size - 1

  // QUEUE_FLUSH drops whatever is still being spoken, so quick taps or shot changes never stack up
  // instructions; "guide" is the utterance id.
  fun speak(text: String) {
    if (ttsReady) tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "guide")
  }

  // When the active shot changes or the engine becomes ready, drop any pending capture and read the step.
  LaunchedEffect(activeId, ttsReady) {
    pending = null
    if (ttsReady) {
      tts?.setLanguage(Locale("en", "IN"))
      tts?.setSpeechRate(0.95f)
      speak(active.instruction)
    }
  }

  // TakePicture writes the photo into the given URI and reports only success or failure. A
  // cancelled capture leaves any earlier pending file in place.
  val camera = rememberLauncherForActivityResult(
    ActivityResultContracts.TakePicture(),
  ) { success ->
    if (success) pending = captureTarget.value
  }

  // A new name per launch, made of the shot id and the current millis, keeps a retake from
  // overwriting the capture it replaces. getUriForFile needs this directory to be covered by the
  // paths configured for the "<package>.fileprovider" authority.
  fun openCamera() {
    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
    val file = File(dir, "pending_${active.id}_${System.currentTimeMillis()}.jpg")
    captureTarget.value = file
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    camera.launch(uri)
  }

  // Resolved during composition so that the click handler only reads a ready string.
  val saveFailedText = t("Could not save photo")

  // Commit the pending capture to its stable per-shot name and persist the path.
  fun savePending() {
    // With nothing pending, Save & Next does nothing.
    val tmp = pending ?: return
    val out = File(context.cacheDir, "sellcar").apply { mkdirs() }
    // Stable per-shot name: the "front" shot always lands in sellcar/front.jpg, so the store holds
    // one path per shot.
    val dest = File(out, "${active.id}.jpg")
    // overwrite = true lets a retake replace the saved photo for this shot. setPhoto runs only if
    // the copy succeeds. On failure the capture stays pending and the screen stays on this shot.
    val saved = runCatching { tmp.copyTo(dest, overwrite = true) }
      .onSuccess { viewModel.store.setPhoto(active.id, dest.absolutePath) }
      .isSuccess
    // The toast is the only feedback on failure; pending and activeId stay as they were, so the
    // user can tap again.
    if (!saved) {
      Toast.makeText(context, saveFailedText, Toast.LENGTH_SHORT).show()
      return
    }
    // The temp file goes only after the copy and setPhoto have succeeded. Clearing pending makes
    // the captured panel fall back to the saved path and show the Captured pill.
    tmp.delete()
    pending = null
    // Changing activeId triggers the LaunchedEffect above, which reads out the next shot's
    // instruction.
    if (hasNext) activeId = PHOTO_CHECKLIST[activeIndex + 1].id
  }

  // Back uses the same onDone as Continue, so leaving this way is not gated on progress.
  StackHeaderFrame(t("Photo Guide"), onBack = onDone) {
    Column(Modifier.fillMaxSize()) {
      Column(Modifier.fillMaxWidth().background(CustomerColors.card).padding(16.dp)) {
        Text(t("Photo Guide"), fontFamily = rajdhaniBold, fontSize = 20.sp, color = CustomerColors.ink)
        Text(t("{count} of {total} photos captured", "count" to doneCount, "total" to PHOTO_CHECKLIST.size),
          fontSize = 12.sp, color = CustomerColors.muted, modifier = Modifier.padding(top = 2.dp, bottom = 8.dp))
        Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(CustomerColors.line)) {
          // The bar's width fraction is saved over total; with 3 of 9 shots saved it fills 0.33 of
          // the track.
          Box(Modifier.fillMaxWidth(doneCount.toFloat() / PHOTO_CHECKLIST.size).height(6.dp).background(CustomerColors.blue))
        }
      }
      Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))

      // Scrollable body: one card with the shot list, the active shot's guide and the captured
      // photo, followed by the thumbnail grid of all shots.
      Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
        Surface(
          modifier = Modifier.fillMaxWidth().padding(12.dp),
          shape = RoundedCornerShape(14.dp),
          color = CustomerColors.card,
          border = BorderStroke(1.dp, CustomerColors.line),
        ) {
          Column {
            // --- Shot cards: one blue highlighted card per shot (active vs compact done) ---
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
              // Shot list: each card shows its position, label and status, and tapping it makes
              // that shot active.
              PHOTO_CHECKLIST.forEach { item ->
                val done = item.id in photos
                val isActive = item.id == active.id
                // Active wins over done, so a saved shot that is reselected is drawn with the
                // active colours.
                val bg = when {
                  isActive -> CustomerColors.blue50
                  done -> Color(0xFFEEF2F6)
                  else -> CustomerColors.card
                }
                val stroke = when {
                  isActive -> BorderStroke(1.5.dp, CustomerColors.blue)
                  else -> BorderStroke(1.dp, CustomerColors.line)
                }
                // Any card can be selected in any order; nothing forces the shots to be taken in
                // sequence.
                Surface(
                  onClick = { activeId = item.id },
                  shape = RoundedCornerShape(10.dp),
                  color = bg,
                  border = stroke,
                  modifier = Modifier.fillMaxWidth(),
                ) {
                  Row(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = if (isActive) 10.dp else 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                  ) {
                    // Tick / number dot
                    Box(
                      modifier = Modifier.size(22.dp).clip(CircleShape)
                        .background(if (done) CustomerColors.blue else CustomerColors.card)
                        .border(1.5.dp, if (done || isActive) CustomerColors.blue else CustomerColors.line, CircleShape),
                      contentAlignment = Alignment.Center,
                    ) {
                      // Done shots show a tick; others show their 1-based position from the
                      // checklist order.
                      if (done) Icon(Icons.Outlined.Check, null, Modifier.size(13.dp), tint = CustomerColors.card)
                      else Text("${PHOTO_CHECKLIST.indexOf(item) + 1}", fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                        color = if (isActive) CustomerColors.blue else CustomerColors.muted)
                    }
                    Text(item.label, fontSize = if (isActive) 14.sp else 13.sp,
                      fontWeight = if (isActive) FontWeight.ExtraBold else FontWeight.Bold,
                      color = CustomerColors.ink, modifier = Modifier.weight(1f))
                    // Status text comes only from whether the store has a photo, so an unsaved
                    // pending capture still reads Pending.
                    Text(t(if (done) "Added ✓" else "Pending"), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                      color = if (done) CustomerColors.blue else Color(0xFFFA7315))
                  }
                }
              }
            }

            // Divider above the active shot workspace
            Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))

            // --- Active shot workspace: side reference image + instruction + camera ---
            if (!allDone) {
              // The guide and camera button disappear once every shot is saved; retakes then go
              // through the captured panel's Retake button.
              Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(
                  modifier = Modifier
                    .weight(0.85f)
                    .height(132.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFF2F6FC))
                    .border(1.dp, CustomerColors.line, RoundedCornerShape(12.dp)),
                  contentAlignment = Alignment.Center,
                ) {
                  // The 30dp size only applies when the shot has no drawable and falls back to an
                  // icon.
                  GuideArt(active, Modifier.fillMaxSize().padding(8.dp), iconSize = 30.dp)
                  Text(active.label.uppercase(), fontSize = 9.sp, fontWeight = FontWeight.ExtraBold,
                    color = CustomerColors.blue,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp).clip(RoundedCornerShape(5.dp))
                      .background(CustomerColors.card).border(1.dp, CustomerColors.blue, RoundedCornerShape(5.dp))
                      .padding(horizontal = 7.dp, vertical = 3.dp))
                }
                Column(Modifier.weight(1.15f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                  Text(active.label, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = CustomerColors.ink)
                  Text(active.instruction, fontSize = 11.5.sp, color = CustomerColors.ink, lineHeight = 16.sp)
                  // Replay the spoken instruction for this step.
                  Surface(
                    onClick = { speak(active.instruction) },
                    shape = RoundedCornerShape(999.dp),
                    color = CustomerColors.blue50,
                    border = BorderStroke(1.dp, CustomerColors.blue),
                    modifier = Modifier.align(Alignment.Start).padding(top = 2.dp, bottom = 4.dp),
                  ) {
                    Row(
                      Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                      verticalAlignment = Alignment.CenterVertically,
                      horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                      Icon(Icons.Outlined.VolumeUp, null, Modifier.size(13.dp), tint = CustomerColors.blue)
                      // Chip label: the instruction cut at its first period, then at its first
                      // comma, trimmed and capped at 34 characters. For example, "Stand in front,
                      // two metres back. Keep level." gives "Stand in front".
                      Text(active.instruction.split(".").first().split(",").first().trim().take(34),
                        fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, color = CustomerColors.blue)
                    }
                  }
                  // Each tap launches a new capture into a new temp file for the active shot.
                  Box(
                    Modifier.fillMaxWidth()
                      .clip(RoundedCornerShape(10.dp))
                      .background(CustomerColors.blue)
                      .clickable { openCamera() }
                      .padding(vertical = 11.dp),
                    contentAlignment = Alignment.Center,
                  ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                      Icon(Icons.Outlined.PhotoCamera, null, Modifier.size(16.dp), tint = CustomerColors.card)
                      Spacer(Modifier.width(6.dp))
                      Text(t("Open camera"), fontWeight = FontWeight.Bold, fontSize = 12.5.sp, color = CustomerColors.card)
                    }
                  }
                }
              }
            }

            // --- Captured photo (bottom of the card): the selected shot's photo ---
            (pending ?: photos[active.id]?.let { java.io.File(it) })?.takeIf { it.exists() }?.let { file ->
              Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
              // Shown for the pending capture if there is one, else for the saved path, and only
              // when that file exists on disk; a shot with neither skips the panel.
              Box(Modifier.fillMaxWidth().padding(16.dp).clip(RoundedCornerShape(12.dp))) {
                // Coil loads the File directly; Crop with a 4:3 ratio keeps the frame height fixed
                // whatever the photo's shape.
                coil.compose.AsyncImage(
                  model = file, contentDescription = active.label,
                  contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f),
                )
                Row(Modifier.align(Alignment.BottomStart).fillMaxWidth()
                  .background(Color(0xCC000000)).padding(9.dp, 11.dp),
                  verticalAlignment = Alignment.CenterVertically,
                  horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                  // Green tick for a captured shot.
                  Box(Modifier.size(21.dp).clip(CircleShape).background(GREEN), contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Check, null, Modifier.size(11.dp), tint = Color.White)
                  }
                  Text(active.label, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color.White,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                  // Retake starts a new capture, and a successful one replaces pending; Save &
                  // Next then overwrites the stored copy for this shot.
                  SmallButton("Retake", false, Icons.Outlined.Refresh) { openCamera() }
                  // Save & Next appears only while a capture is unsaved; otherwise the panel is
                  // showing the stored photo.
                  if (pending != null) {
                    SmallButton("Save & Next", true, Icons.Outlined.ChevronRight) { savePending() }
                  } else {
                    // A saved photo shows a green Captured pill.
                    Surface(shape = RoundedCornerShape(999.dp), color = GREEN) {
                      Row(Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Icon(Icons.Outlined.Check, null, Modifier.size(11.dp), tint = Color.White)
                        Text(t("Captured"), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
                      }
                    }
                  }
                }
              }
            }
          }
        }

        // Thumbnail row — shows every shot clearly (done = tick, pending = number, active = blue).
        Text(
          text = t("ALL SHOTS"),
          fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, color = CustomerColors.muted,
          letterSpacing = 0.5.sp,
          modifier = Modifier.padding(start = 16.dp, bottom = 6.dp),
        )
        // Compact grid of every shot, wrapping to new rows as width allows; tapping a tile selects
        // that shot just like the list above.
        FlowRow(
          modifier = Modifier.padding(horizontal = 12.dp).padding(bottom = 12.dp),
          horizontalArrangement = Arrangement.spacedBy(10.dp),
          verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
          PHOTO_CHECKLIST.forEachIndexed { i, item ->
            val done = item.id in photos
            // Reads activeId directly; it always names the same shot as active.id.
            val isActive = item.id == activeId
            // Both colour branches give the card colour, so a done tile differs from the others
            // only by its tick.
            Surface(
              onClick = { activeId = item.id },
              shape = RoundedCornerShape(8.dp),
              color = if (done) CustomerColors.card else CustomerColors.card,
              border = BorderStroke(1.dp, if (isActive) CustomerColors.blue else CustomerColors.line),
              modifier = Modifier.width(84.dp).height(52.dp).border0(isActive),
            ) {
              Box(contentAlignment = Alignment.Center) {
                if (done) {
                  Box(Modifier.size(20.dp).clip(CircleShape).background(CustomerColors.blue), contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Check, null, Modifier.size(11.dp), tint = CustomerColors.card)
                  }
                } else {
                  Box(
                    Modifier.size(20.dp).clip(CircleShape)
                      .border(1.5.dp, if (isActive) CustomerColors.blue else CustomerColors.line, CircleShape),
                    contentAlignment = Alignment.Center,
                  ) { Text("${i + 1}", fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, color = if (isActive) CustomerColors.blue else CustomerColors.muted) }
                }
              }
            }
          }
        }
      }

      // Bottom bar: Continue
      Box(
        Modifier
          .fillMaxWidth()
          .background(CustomerColors.card)
          .navigationBarsPadding()
          .padding(14.dp),
      ) {
        // Taps are ignored until allDone; the label below tells the user how many photos remain.
        Surface(
          onClick = { if (allDone) onDone() },
          shape = RoundedCornerShape(10.dp),
          color = CustomerColors.ink,
          modifier = Modifier.fillMaxWidth(),
        ) {
          Row(Modifier.padding(vertical = 13.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            // For example, with 4 of 9 saved the pending label fills in done 4 and total 9.
            Text(
              if (allDone) t("Continue toCar Details")
              else t("Capture all {total} to Continue ({done}/{total})", "done" to doneCount, "total" to PHOTO_CHECKLIST.size),
              fontWeight = FontWeight.Bold, fontSize = 13.sp, color = CustomerColors.card,
            )
            Spacer(Modifier.width(6.dp))
            Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, Modifier.size(16.dp), tint = CustomerColors.card)
          }
        }
      }
    }
  }
}

/** Adds a blue outline when the tile is active. */
private fun Modifier.border0(active: Boolean): Modifier =
  if (active) this.border(1.5.dp, CustomerColors.blue, RoundedCornerShape(8.dp)) else this

/**
 * Pill button used in the captured panel: outlined for Retake and filled green for Save & Next.
 * The label is shown exactly as passed.
 */
@Composable
fun SmallButton(label: String, primary: Boolean, icon: ImageVector, onClick: () -> Unit) {
  // Primary = green fill with white content; otherwise an outlined card with blue content.
  val bg = if (primary) GREEN else CustomerColors.card
  // A filled primary button gets no border.
  val border = if (primary) null else BorderStroke(1.dp, CustomerColors.line)
  val content = if (primary) Color.White else CustomerColors.blue
  // Surface with onClick makes the whole pill the touch target, not just the icon or text.
  Surface(onClick = onClick, shape = RoundedCornerShape(8.dp), color = bg, border = border) {
    Row(Modifier.padding(horizontal = 12.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
      Icon(icon, null, Modifier.size(16.dp), tint = content)
      Text(label, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = content)
    }
  }
}
