package com.sydetia.soma.data.session

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.sydetia.soma.data.network.PersistentCookieJar
import com.sydetia.soma.data.network.dto.MeResponse
import com.sydetia.soma.data.network.dto.NotificationSettingsDto
import com.sydetia.soma.data.network.dto.ProfileDto
import com.sydetia.soma.data.network.dto.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The delegate keeps one DataStore per process for the "session" file. DataStore does not allow
 * two active instances on the same file.
 */
internal val Context.dataStore by preferencesDataStore(name = "session")

/**
 * Holds the auth state: the session cookies, the last known user and
 * profiles, and the PIN unlock state of the current app launch.
 *
 * The DataStore holds the most recent /me response so the offline
 * path can render the right screen without a roundtrip.
 */
class SessionManager(
    private val context: Context,
    val cookieJar: PersistentCookieJar,
) {
    // Lets stored or received JSON with fields the DTOs lack still decode.
    private val json = Json { ignoreUnknownKeys = true }

    companion object {
        private val KEY_USER_JSON = stringPreferencesKey("user_json")
        private val KEY_PROFILES_JSON = stringPreferencesKey("profiles_json")
        private val KEY_ACTIVE_PROFILE_ID = intPreferencesKey("active_profile_id")
        private val KEY_HAS_PIN = booleanPreferencesKey("has_pin")
    }

    /** Fast check: is there a (potentially) valid session cookie? */
    fun mayHaveSession(): Boolean = cookieJar.hasSessionCookie()

    private val _cachedUser = MutableStateFlow<UserDto?>(null)
    /** Last known user, even if the app is offline. */
    val cachedUser: StateFlow<UserDto?> = _cachedUser
    private val _cachedProfiles = MutableStateFlow<List<ProfileDto>>(emptyList())
    val cachedProfiles: StateFlow<List<ProfileDto>> = _cachedProfiles
    private val _activeProfileId = MutableStateFlow<Int?>(null)
    val activeProfileId: StateFlow<Int?> = _activeProfileId
    private val _notificationSettings = MutableStateFlow(NotificationSettingsDto())
    /** The notification settings of the last /me response applied. */
    val notificationSettings: StateFlow<NotificationSettingsDto> = _notificationSettings

    private val _pinUnlocked = MutableStateFlow(false)
    /**
     * Whether the user has completed the current-session PIN unlock.
     * Not persisted — resets on every app launch.
     */
    val pinUnlocked: StateFlow<Boolean> = _pinUnlocked

    // Work here runs on the main dispatcher. Hydration in init is asynchronous, so the flows hold
    // their defaults until it finishes.
    private val scope: CoroutineScope = MainScope()

    init {
        // Hydrate from DataStore on init.
        scope.launch {
            // A failed read hydrates as empty instead of crashing. first() takes a single
            // snapshot; later DataStore changes are not mirrored here.
            val prefs = context.dataStore.data.catch { emit(emptyPreferences()) }.first()
            // Undecodable stored JSON leaves the user null rather than failing the whole
            // hydration.
            prefs[KEY_USER_JSON]?.let { runCatching { _cachedUser.value = json.decodeFromString(UserDto.serializer(), it) } }
            prefs[KEY_PROFILES_JSON]?.let {
                runCatching {
                    _cachedProfiles.value = json.decodeFromString<List<ProfileDto>>(it)
                }
            }
            // A missing key yields null.
            _activeProfileId.value = prefs[KEY_ACTIVE_PROFILE_ID]
            // If no PIN required, treat as already unlocked.
            _pinUnlocked.value = !(prefs[KEY_HAS_PIN] ?: false)
        }
    }

    /** Updates the cached state from a /me response and persists it. */
    fun applyMeResponse(response: MeResponse) {
        // In-memory state is set before the persisting launch, so observers see the new values at
        // once.
        _cachedUser.value = response.user
        _cachedProfiles.value = response.profiles
        _activeProfileId.value = response.active_profile_id
        _notificationSettings.value = response.notification_settings
        // If the user doesn't have a PIN configured, skip the PIN screen.
        if (!response.user.has_pin) _pinUnlocked.value = true

        scope.launch {
            context.dataStore.edit { prefs ->
                prefs[KEY_USER_JSON] = json.encodeToString(response.user)
                prefs[KEY_PROFILES_JSON] = json.encodeToString(response.profiles)
                response.active_profile_id?.let { prefs[KEY_ACTIVE_PROFILE_ID] = it } ?: prefs.remove(KEY_ACTIVE_PROFILE_ID)
                prefs[KEY_HAS_PIN] = response.user.has_pin
            }
        }
    }

    /** Mark the PIN screen as completed for this app session. */
    fun markPinUnlocked() { _pinUnlocked.value = true }

    /** True when the app should show the PIN gate to the user. */
    fun requiresPinUnlock(): Boolean = _cachedUser.value?.has_pin == true && !_pinUnlocked.value

    /** Wipe cookies + persisted data. */
    suspend fun clear() {
        cookieJar.clear()
        _cachedUser.value = null
        _cachedProfiles.value = emptyList()
        _activeProfileId.value = null
        // Reset to false, but requiresPinUnlock stays false while no user is cached.
        _pinUnlocked.value = false
        context.dataStore.edit { it.clear() }
    }
}
