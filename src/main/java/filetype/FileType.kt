/*
 * Kinds a found file is sorted into; files that match no kind are OTHER_TYPE.
 */
package filetype

enum class FileType {
    OTHER_TYPE, AUDIO_TYPE, VIDEO_TYPE, IMAGE_TYPE, DOCUMENT_TYPE
}
