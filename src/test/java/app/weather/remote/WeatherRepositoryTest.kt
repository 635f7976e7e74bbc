/*
 * Runs WeatherRepository against the local server that ApiServerRule starts before each test, and
 * blocks on its suspend calls with runBlocking. A known area must return the values stored for it.
 * An unknown area must return an error ending in the server's message. Feedback must pass with an
 * 11-digit contact number and fail with a 10-digit one.
 */
package app.weather.remote

import com.data.bean.FeedbackRequest
import com.weatherapp.model.network.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ApiServerRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WeatherRepositoryTest {
    private val headers = mapOf<String, Any>("Content-Type" to "application/x-www-form-urlencoded")
    private fun area(vararg p: String) = mapOf<String, Any>("province" to p[0], "city" to p[1], "area" to p[2])

    @Before
    fun start() = ApiServerRule.ensureStarted()

    @Test
    fun knownAreaGivesItsWeather() = runBlocking {
        // Expected values are read from stubs/server/data/weather.tsv, columns 3 to 6, rather than
        // written here, so the test follows edits to that data.
        val row = File("stubs/server/data/weather.tsv").readLines().first { it.startsWith("北京市\t北京市\t朝阳区\t") }.split("\t")
        val w = (WeatherRepository().getWeatherInfo(headers, area(row[0], row[1], row[2])) as ApiResult.Success).data
        assertEquals(listOf(row[3], row[4], row[5], row[6]), listOf(w.temperature, w.weather, w.aqi, w.quality))
    }

    @Test
    fun unknownAreaGivesServerMessage() = runBlocking {
        val r = WeatherRepository().getWeatherInfo(headers, area("北京市", "北京市", "火星区"))
        assertTrue((r as ApiResult.Error).exception.message!!.endsWith("未找到该地区的天气: 北京市北京市火星区"))
    }

    @Test
    fun feedbackIsCheckedAndStored() = runBlocking {
        val bean = FeedbackRequest().apply { content = "定位不准"; contactInformation = "13800138000" }
        assertTrue(WeatherRepository().submitFeedback(bean) is ApiResult.Success)
        bean.contactInformation = "1380013800"
        assertTrue(WeatherRepository().submitFeedback(bean) is ApiResult.Error)
    }
}
