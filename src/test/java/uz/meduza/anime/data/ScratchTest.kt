package uz.meduza.anime.data

import android.app.Application
import backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.data.models.LoginRequest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScratchTest {
    @Test
    fun smoke() = runBlocking {
        val stub = BackendStub().start()
        ApiClient.baseUrl = stub.url
        val ctx = RuntimeEnvironment.getApplication()
        val a = stub.addAccount("a@b.uz", "ali", "secret1")
        stub.favourites[a.id] = mutableMapOf("sokin-shahar" to 5L)
        stub.history[a.id] = mutableMapOf("qilich-sanati-s2-e1" to BackendStub.Watched(700, 1430))
        val api = ApiClient.getService(ctx)
        val r = api.login(LoginRequest("ali", "secret1", "x"))
        println(r.body())
        val d = r.body()!!.data!!
        SessionManager.getInstance(ctx).saveSession(d.tokens.accessToken, d.tokens.refreshToken, d.user.id, d.user.username, d.user.email, d.user.isPremium, d.user.role, d.user.avatar)
        println(api.getFavorites().body())
        println(api.getWatchHistory().body())
        println(api.getAnimes(sort = "popular").body()!!.data!!.map { it.slug + it.totalReleasedEpisodes })
        println(api.getTrending().body()!!.data!!.map { it.slug })
        println(api.getAnime("qilich-sanati").body())
        println(api.getGenres().body())
        println(api.login(LoginRequest("ali", "bad", "x")).errorBody()?.string())
        stub.stop()
    }
}
