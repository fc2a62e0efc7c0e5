package com.sydetia.soma.core

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import com.sydetia.soma.data.network.NetworkModule
import com.sydetia.soma.data.repository.AuthRepository
import com.sydetia.soma.data.repository.CycleRepository
import com.sydetia.soma.data.repository.GuideRepository
import com.sydetia.soma.data.repository.HydrationRepository
import com.sydetia.soma.data.repository.JournalRepository
import com.sydetia.soma.data.repository.MeRepository
import com.sydetia.soma.data.repository.MeasurementsRepository
import com.sydetia.soma.data.repository.NutritionRepository
import com.sydetia.soma.data.repository.PremiumRepository
import com.sydetia.soma.data.repository.ProfileRepository
import com.sydetia.soma.data.repository.ScanRepository
import com.sydetia.soma.data.repository.SportRepository
import com.sydetia.soma.data.session.SessionManager

/** The app's objects, built once per process over one cookie jar, one OkHttpClient and one API. */
class AppContainer private constructor(private val context: Context) {
    private val cookieJar = NetworkModule.provideCookieJar(context)
    private val okHttpClient = NetworkModule.provideOkHttpClient(cookieJar)
    private val api = NetworkModule.provideApi(okHttpClient)

    val sessionManager = SessionManager(context, cookieJar)
    val meRepository = MeRepository(api, sessionManager)
    val authRepository = AuthRepository(api, sessionManager, meRepository)
    val profileRepository = ProfileRepository(api, meRepository)
    val cycleRepository = CycleRepository(api)
    val journalRepository = JournalRepository(api)
    val hydrationRepository = HydrationRepository(api)
    val measurementsRepository = MeasurementsRepository(api)
    val sportRepository = SportRepository(api)
    val nutritionRepository = NutritionRepository(api)
    val guideRepository = GuideRepository(api)
    val premiumRepository = PremiumRepository(api, okHttpClient)
    val scanRepository = ScanRepository(api)

    companion object {
        private var instance: AppContainer? = null

        /** The process's container, built on first use for the running application. */
        @Synchronized
        fun get(context: Context): AppContainer = instance?.takeIf { it.context === context.applicationContext }
            ?: AppContainer(context.applicationContext).also { instance = it }
    }
}

val LocalAppContainer = staticCompositionLocalOf<AppContainer> { error("No AppContainer provided") }
