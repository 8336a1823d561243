/*
 * Shows a seemingly endless, self-advancing strip of insurer cards in which the centered card is
 * enlarged and highlighted. The pager is given Int.MAX_VALUE pages and starts near the middle at a
 * multiple of the list size, so `page % count` maps any page to an insurer and the user can scroll
 * far in both directions. A single coroutine ticks every few seconds and advances one page unless
 * the user is dragging or has recently interacted. Each page computes a focus value from its
 * distance to the current scroll position, and that value drives its scale, lift, opacity, shadow
 * and border color.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.solbenor.android.R
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs

/**
 * Default data: each entry's first argument becomes the card title and image content description,
 * and its fourth is the logo drawable.
 */
val INSURERS = listOf(
    Insurer("New India Assurance", "NI", Color(0xFF00529B), R.drawable.insurer_new_india_assurance),
    Insurer("ICICI Lombard", "IL", Color(0xFFF26522), R.drawable.insurer_icici_lombard),
    Insurer("Bajaj Allianz", "BA", Color(0xFF003DA5), R.drawable.insurer_bajaj_allianz),
    Insurer("HDFC ERGO", "HE", Color(0xFF004C8F), R.drawable.insurer_hdfc_ergo),
    Insurer("Tata AIG", "TA", Color(0xFF005AAB), R.drawable.insurer_tata_aig),
    Insurer("National Insurance", "NI", Color(0xFF0B6E4F), R.drawable.insurer_national_insurance),
    Insurer("Oriental Insurance", "OI", Color(0xFF8B1E3F), R.drawable.insurer_oriental_insurance),
    Insurer("United India Insurance", "UI", Color(0xFF1B4965), R.drawable.insurer_united_india_insurance),
    Insurer("Reliance General", "RG", Color(0xFF0F4C81), R.drawable.insurer_reliance_general),
    Insurer("IFFCO Tokio", "IT", Color(0xFF00693E), R.drawable.insurer_iffco_tokio),
    Insurer("Cholamandalam MS", "CM", Color(0xFF8E1B3C), R.drawable.insurer_cholamandalam_ms),
    Insurer("SBI General", "SG", Color(0xFF22409A), R.drawable.insurer_sbi_general),
    Insurer("Future Generali", "FG", Color(0xFFC8102E), R.drawable.insurer_future_generali),
    Insurer("Royal Sundaram", "RS", Color(0xFF7A1E3A), R.drawable.insurer_royal_sundaram),
    Insurer("Liberty General", "LG", Color(0xFF003C71), R.drawable.insurer_liberty_general),
    Insurer("Go Digit", "GD", Color(0xFF7B2FF7), R.drawable.insurer_go_digit),
    Insurer("Acko", "AK", Color(0xFF5B21B6), R.drawable.insurer_acko),
    Insurer("Universal Sompo", "US", Color(0xFF004C97), R.drawable.insurer_universal_sompo),
    Insurer("Shriram General", "SR", Color(0xFFFDB913), R.drawable.insurer_shriram_general),
    Insurer("Kotak Mahindra General", "KM", Color(0xFFED1C24), R.drawable.insurer_kotak_mahindra_general),
    Insurer("Magma HDI", "MH", Color(0xFF003C71), R.drawable.insurer_magma_hdi),
    Insurer("Navi General", "NG", Color(0xFFFF4F17), R.drawable.insurer_navi_general),
    Insurer("Raheja QBE", "RQ", Color(0xFF8B0000), R.drawable.insurer_raheja_qbe),
    Insurer("Zuno General", "ZG", Color(0xFF6D28D9), R.drawable.insurer_zuno_general),
)

/**
 * Border color that the centered card blends toward.
 */
private val GOLD = Color(0xFFD4AF37)
/**
 * Fixed card size; the width also sets the pager's page width and the centering padding.
 */
private val CARD_W = 108.dp
private val CARD_H = 132.dp
/**
 * Interval between auto-advance checks.
 */
private const val AUTOPLAY_MS = 3000L
/**
 * Quiet period after any drag or scroll before auto-advance may resume.
 */
private const val RESUME_DELAY_MS = 4000L

@Composable
fun InsurerCarousel(
    insurers: List<Insurer> = INSURERS,
) {
    // Must be greater than zero, since an empty list makes the `% count` below throw
    // ArithmeticException.
    val count = insurers.size
    // Rounds the midpoint down to a multiple of count so the first insurer is shown first, e.g.
    // 1073741823 with count 24 leaves remainder 15, giving midPage 1073741808.
    val midPage = (Int.MAX_VALUE / 2).let { it - (it % count) }
    val pagerState = rememberPagerState(initialPage = midPage) { Int.MAX_VALUE }
    // True while the user's finger is dragging the pager.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()

    // Keyed on Unit, so it starts once and is cancelled only when the carousel leaves composition.
    LaunchedEffect(Unit) {
        // Starts at 0 so the first tick can advance without waiting for a resume time.
        var resumeAt = 0L
        while (true) {
            delay(AUTOPLAY_MS)
            val now = System.currentTimeMillis()
            val busy = isDragged || pagerState.isScrollInProgress
            if (busy) {
                // Every busy tick pushes the resume time out again. A drag seen at time t allows
                // an advance no earlier than t+4000, but ticks arrive every 3000 ms, so the
                // advance actually happens around t+6000.
                resumeAt = now + RESUME_DELAY_MS
            } else if (now >= resumeAt) {
                try {
                    // Starting mid-range keeps currentPage + 1 far from the page-count limit.
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                } catch (e: CancellationException) {
                    // A user drag interrupts the animation; keep looping unless the effect itself ended.
                    ensureActive()
                }
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = CustomerColors.card,
        border = BorderStroke(1.dp, CustomerColors.line),
    ) {
        BoxWithConstraints(Modifier.padding(vertical = 22.dp)) {
            // Centers the current page: a 360dp width gives (360 − 108) / 2 = 126dp on each side.
            // It is clamped at zero when the space is narrower than a card.
            val sidePadding = ((maxWidth - CARD_W) / 2).coerceAtLeast(0.dp)

            // Taller than a card by 30dp. The focused card draws at 1.18 × 132 ≈ 156dp, and
            // graphicsLayer changes don't affect layout size.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(CARD_H + 30.dp),
                contentPadding = PaddingValues(horizontal = sidePadding),
                pageSize = PageSize.Fixed(CARD_W),
                pageSpacing = 16.dp,
            ) { page ->
                val insurer = insurers[page % count]
                // Signed distance from the live scroll position. With currentPage 10 and offset
                // 0.3, page 10 gets 0.3 (focus 0.7) and page 11 gets 0.7 (focus 0.3). Clamping
                // makes every page one or more away look identical.
                val dist = (abs(pagerState.currentPage - page + pagerState.currentPageOffsetFraction))
                    .coerceIn(0f, 1f)
                val focus = 1f - dist

                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                    Surface(
                        modifier = Modifier
                            .size(CARD_W, CARD_H)
                            .graphicsLayer {
                                // Focus 1 gives 1.18, focus 0 gives 0.80, and focus 0.7 gives 0.80
                                // + 0.38 × 0.7 ≈ 1.07.
                                val s = lerp(0.80f, 1.18f, focus)
                                scaleX = s
                                scaleY = s
                                // Lifts the focused card 10dp and drops unfocused cards 16dp,
                                // converted to pixels inside the layer scope.
                                translationY = lerp(16.dp.toPx(), (-10).dp.toPx(), focus)
                                // Dims side cards to 45% opacity.
                                alpha = lerp(0.45f, 1f, focus)
                            },
                        shape = RoundedCornerShape(16.dp),
                        color = CustomerColors.card,
                        shadowElevation = lerp(1f, 4f, focus).dp,
                        border = BorderStroke(
                            1.5.dp,
                            lerp(CustomerColors.line, GOLD, focus),
                        ),
                    ) {
                        // Stacks the logo tile above the name, centered as a group inside the
                        // card's 10dp padding.
                        Column(
                            modifier = Modifier
                                .padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Fixed 60×44 tile with background color, so every logo sits on the
                            // same backdrop regardless of its own shape.
                            Box(
                                modifier = Modifier
                                    .size(60.dp, 44.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(CustomerColors.bg),
                                contentAlignment = Alignment.Center,
                            ) {
                                // ContentScale.Fit keeps the whole logo visible within 49×36
                                // without cropping.
                                Image(
                                    painter = painterResource(insurer.logo),
                                    contentDescription = insurer.name,
                                    contentScale = ContentScale.Fit,
                                    modifier = Modifier.size(49.dp, 36.dp),
                                )
                            }
                            // Small bold type with at most two lines keeps longer names within the
                            // 108dp card width.
                            Text(
                                text = insurer.name,
                                color = CustomerColors.ink,
                                fontSize = 9.5.sp,
                                lineHeight = 12.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                            )
                        }
                    }
                }
            }
        }
    }
}
