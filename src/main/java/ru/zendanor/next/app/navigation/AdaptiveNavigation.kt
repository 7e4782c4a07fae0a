/*
 * Wraps screen content in a navigation shell that adapts to the device: a side rail on TV-like
 * devices and a bottom bar everywhere else. On each recomposition the current route and the
 * optional "title" argument are read from the back stack and passed to isSelected, which decides
 * which of the four fixed items is highlighted. On TV, any route outside the top-level set
 * replaces the full rail with a narrow icon-only column. Every item click goes through navigate,
 * which resets the back stack when going home.
 */
package ru.zendanor.next.app.navigation

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

/**
 * The list order sets the item order in the bar, the full rail and the collapsed column. Route
 * strings are passed straight to navController.navigate and matched in isSelected, so they must
 * stay in step with the cases there.
 */
internal val navItems = listOf(
    NavItem("Главная", "🏠", "home"),
    NavItem("Поиск", "🔍", "search"),
    NavItem("Избранное", "⭐", "library"),
    NavItem("Настройки", "⚙️", "settings")
)

/**
 * "auth" counts as top-level even though no item uses it, so on TV the auth screen keeps the full
 * rail, with the settings item highlighted.
 */
private val TOP_LEVEL_ROUTES = setOf("home", "search", "library", "settings", "auth")

/**
 * Определяет, запущено ли приложение на телевизоре (Android TV, Google TV,
 * Fire TV и т.п.). Учитывает системный feature-флаг, тип UI-режима и наличие
 * тач-скрина.
 */
fun isTelevision(context: Context): Boolean {
    val pm = context.packageManager
    val leanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    val tvType = pm.hasSystemFeature("android.hardware.type.television")
    val uiModeTv = (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION
    val noTouch = !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    // Any single signal is enough. A device that lacks the touchscreen feature is treated as a TV
    // even if none of the other three flags are set.
    return leanback || tvType || uiModeTv || noTouch
}

/**
 * Каркас: на телефоне/планшете рисует нижнюю NavigationBar,
 * на телевизоре — боковой NavigationRail.
 */
@Composable
fun AdaptiveScaffold(
    navController: NavHostController,
    content: @Composable (PaddingValues) -> Unit
) {
    val isTv = isTelevision(LocalContext.current)
    val backStack by navController.currentBackStackEntryAsState()
    // This is null before the graph has a destination. In that case isSection is false, so TV
    // shows the full rail.
    val currentRoute = backStack?.destination?.route
    val currentTitle = backStack?.arguments?.getString("title")
    // Секционный режим на ТВ — узкий свёрнутый рейл-иконки вместо полного.
    val isSection = currentRoute != null && currentRoute !in TOP_LEVEL_ROUTES

    if (isTv) {
        Row(modifier = Modifier.fillMaxSize()) {
            if (isSection) {
                CollapsedRail(navController, currentRoute, currentTitle)
            } else {
                NavigationRail {
                    navItems.forEach { item ->
                        NavigationRailItem(
                            selected = isSelected(currentRoute, currentTitle, item),
                            onClick = remember(navController, item) { { navigate(navController, item) } },
                            icon = { Text(item.emoji) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
            // Content gets zero padding on TV because the rail sits beside it in the Row rather
            // than overlapping it.
            content(PaddingValues(0.dp))
        }
    } else {
        // Scaffold passes inner padding that accounts for the bottom bar. The content lambda must
        // apply that padding, or its content is drawn under the bar.
        Scaffold(
            bottomBar = {
                NavigationBar {
                    navItems.forEach { item ->
                        NavigationBarItem(
                            selected = isSelected(currentRoute, currentTitle, item),
                            onClick = { navigate(navController, item) },
                            icon = { Text(item.emoji) },
                            label = { Text(item.label) }
                        )
                    }
                }
            },
            content = content
        )
    }
}

@Composable
private fun CollapsedRail(
    navController: NavHostController,
    currentRoute: String?,
    currentTitle: String?
) {
    // Узкая колонка с одними иконками (без подписей), когда секция открыта поверх.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(72.dp)
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        navItems.forEach { item ->
            val isSel = isSelected(currentRoute, currentTitle, item)
            // Selection is shown only as an 18%-alpha primary fill. Unselected cells are
            // transparent, so their rounded shape is invisible.
            val highlight = if (isSel) {
                MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
            } else {
                Color.Transparent
            }
            // Padding is applied before clip and background. This insets each 72×64 dp cell by 6
            // dp on every side, leaving a 60×52 dp rounded tile as the highlight and click target.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(highlight)
                    .clickable(onClick = remember(navController, item) { { navigate(navController, item) } })
                    ,
                contentAlignment = Alignment.Center
            ) {
                Text(text = item.emoji, fontSize = 24.sp)
            }
        }
    }
}

/**
 * "home" also claims nested screens: a route such as "catalog/{id}" or "detail/{id}" highlights
 * home. For any item route not listed here, the title argument is compared with the item label.
 */
internal fun isSelected(currentRoute: String?, currentTitle: String?, item: NavItem): Boolean =
    when (item.route) {
        "home" -> currentRoute == "home" || currentRoute == "tv" || currentRoute == "tv/channel" ||
            currentRoute == "video-servers" || currentRoute?.startsWith("catalog/") == true ||
            currentRoute?.startsWith("detail/") == true
        "settings" -> currentRoute == "settings" || currentRoute == "auth"
        "search" -> currentRoute == "search"
        "library" -> currentRoute == "library"
        else -> currentTitle == item.label
    }

internal fun navigate(navController: NavHostController, item: NavItem) {
    // Home pops the stack up to and including the existing home entry, then pushes a fresh one.
    // For example, home→search→library→home leaves only home on the stack.
    if (item.route == "home") {
        navController.navigate("home") {
            popUpTo("home") {
                inclusive = true
            }
            launchSingleTop = true
        }
    } else {
        // Other items push on top of the current stack. launchSingleTop only skips a duplicate
        // when that route is already on top, so search→library→search leaves two search entries.
        navController.navigate(item.route) { launchSingleTop = true }
    }
}
