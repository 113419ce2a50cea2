// The example: prints an audio file's song info line and the size of its album art.
import app.util.AppUtil

import code.name.monkey.retromusic.model.Song

fun main(args: Array<String>) {
    // single() throws unless exactly one argument is given.
    val path = args.single()
    println(AppUtil.formatSongInfo(Song(path)))
    // use closes the stream after reading; with no art the stream is null and so is artSize.
    val artSize = AppUtil.openAlbumArtStream(path)?.use { it.readBytes().size }
    println(if (artSize == null) "No album art" else "Album art: $artSize bytes")
}
