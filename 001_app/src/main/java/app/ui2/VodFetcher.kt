package app.ui2

import android.content.Context
import android.util.JsonToken
import bzh.fluxtv.player.Channel
import java.io.IOException
import java.io.InputStreamReader

/** Films d'une catégorie VOD Xtream (get_vod_streams&category_id). */
object VodFetcher {
    @JvmStatic
    @Throws(IOException::class)
    fun fetchStreams(context: Context, categoryId: String, categoryName: String): List<Channel> {
        val creds = IptvRepository.requireCredentials(context)
        val url = IptvRepository.buildApiUrl(creds, "get_vod_streams", "&category_id=" + IptvRepository.urlEncode(categoryId))
        val channels = ArrayList<Channel>()
        IptvRepository.fetchUrl(context, url).use { response ->
            IptvRepository.lenientReader(InputStreamReader(response.body!!.byteStream(), Charsets.UTF_8)).use { json ->
                if (json.peek() != JsonToken.BEGIN_ARRAY) {
                    json.skipValue()
                    return channels
                }
                json.beginArray()
                while (json.hasNext()) {
                    if (json.peek() != JsonToken.BEGIN_OBJECT) {
                        json.skipValue()
                        continue
                    }
                    json.beginObject()
                    var id: String? = null
                    var name: String? = null
                    var icon: String? = null
                    var ext: String? = null
                    var trailer: String? = null
                    while (json.hasNext()) {
                        when (json.nextName()) {
                            "stream_id" -> id = IptvRepository.readValueString(json)
                            "name" -> name = IptvRepository.readValueString(json)
                            "stream_icon" -> icon = IptvRepository.readValueString(json)
                            "container_extension" -> ext = IptvRepository.readValueString(json)
                            "trailer" -> trailer = IptvRepository.readValueString(json)
                            else -> json.skipValue()
                        }
                    }
                    json.endObject()
                    if (id.isNullOrBlank()) continue
                    val extension = ext?.trim()?.ifEmpty { null } ?: "mp4"
                    channels.add(Channel(
                        id = "vod:$id",
                        name = name?.trim()?.ifEmpty { null } ?: context.getString(bzh.fluxtv.player.R.string.untitled),
                        url = "${creds.host}/movie/${creds.encodedUser}/${creds.encodedPass}/$id.$extension",
                        logo = icon?.takeIf { it.isNotBlank() },
                        group = categoryName,
                        tvgId = null,
                        trailer = trailer?.takeIf { it.isNotBlank() }))
                }
                json.endArray()
            }
        }
        return channels
    }
}
