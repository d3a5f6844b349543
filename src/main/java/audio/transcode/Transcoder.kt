package audio.transcode

/**
 * A track writer that shares a [MediaMuxerWrapper]: the muxer starts once every registered one
 * has added its track.
 */
interface Transcoder
