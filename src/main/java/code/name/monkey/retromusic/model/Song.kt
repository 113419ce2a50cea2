package code.name.monkey.retromusic.model

/** A song of the library; [data] is the path of its audio file. */
class Song(val data: String)
