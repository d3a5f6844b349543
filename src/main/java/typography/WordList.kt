package typography

import java.util.Locale

/**
 * The words of a text, in order. A line of a text design is a [WordList]; a word may hold line
 * breaks (`\n`) when lines were merged into one block.
 */
class WordList : ArrayList<String> {

    constructor() : super()

    constructor(words: Collection<String>) : super(words)

    constructor(size: Int, init: (Int) -> String) : super(size) {
        for (index in 0 until size) add(init(index))
    }

    val wordCount: Int
        get() = size

    /** Appends the words of [text]; any run of white space separates two words. */
    fun fill(text: String) {
        text.split(WHITE_SPACE).filterTo(this) { it.isNotEmpty() }
    }

    /** The number of characters of all words, spaces not counted. */
    fun charCount(): Int = sumOf { it.length }

    /**
     * The words joined by spaces, split at the line breaks that the words hold. With [maxLines]
     * above 0, the lines from the last allowed one on are joined into it; -1 keeps all lines.
     */
    fun getLines(maxLines: Int): List<String> {
        val lines = joinToString(" ").split('\n')
        if (maxLines <= 0 || lines.size <= maxLines) return lines
        return lines.subList(0, maxLines - 1) + lines.subList(maxLines - 1, lines.size).joinToString(" ")
    }

    /**
     * The words in their alternative writing for script fonts, which read badly in capitals: each
     * word in lower case with a capital first letter.
     */
    fun alternative(): WordList = WordList(size) { index ->
        this[index].lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    }

    companion object {
        private val WHITE_SPACE = Regex("\\s+")
    }
}
