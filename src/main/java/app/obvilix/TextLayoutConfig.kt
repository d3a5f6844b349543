package app.obvilix

import android.os.Parcel
import transform.FrameRect
import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import observable.Listener
import observable.Observable
import observable.ObservableLong
import observable.observe
import textattributes.TextAttributes
import text.layout.SingleLineText
import text.layout.TextBlock
import textlayout.Backdrop
import textlayout.TextLayoutResult
import ly.img.android.pesdk.utils.MathUtils
import util.lookupAsset
import typography.WordList

/**
 * Bridge between the state handler and the text layout logic.
 *
 * [TextLayoutConfig] describes how text can be layed out on a screen and provides structured information to the text engine. Applications can
 * derive from this class and overwrite any of the designated methods to create different text layouts.
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class TextLayoutConfig : BaseAsset {
  protected var textSize: Float = 0f
  private var fontProvider: Backdrop? = null
  private var stateHandler: StateHandler? = null

  private var fontIdentifiers: List<String> = emptyList()
  /**
   * Resolved once, on first use. This needs `bindStateHandler` first, because the asset lookup
   * goes through the state handler.
   */
  private val lazyConfigs = kotlin.lazy {
    Array<FontConfig>(getFontIdentifiers().size) { lookupAsset(getAssetConfig(), FontConfig::class, getFontIdentifiers()[it]) }
  }
  protected val listeners = HashSet<Listener>()
  val configObservable = Observable<FontConfig> { getConfigs() }.observe(listeners)
  private val lineRandom = ObservableLong().observe(listeners)
  private val wordRandom = ObservableLong().observe(listeners)

  // -------------------------------------------------------------------------------------------------------------------------------------------
  // --- Constructor(s) --------------------------------------------------------------------------------------------------------------------
  // -------------------------------------------------------------------------------------------------------------------------------------------

  constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
    this.fontIdentifiers = fontIdentifiers
  }

  /**
   * Must read the same fields, in the same order, as `writeToParcel` writes them after the
   * superclass.
   */
  constructor(parcel: Parcel) : super(parcel) {
    fontIdentifiers = parcel.createStringArrayList()!!
  }

  /**
   * Compute the number of lines that should be generated for the given text.
   *
   * The method determines the number of lines that a multi line text has.
   * It is used to calculate the word distribution between the lines.
   *
   * @param words the words of the text
   */
  private fun computeLineCount(words: WordList): Int {
    val lineCount = computeTargetLineCount(words)
    return MathUtils.min(when {
      words.size < 4 -> lineCount
      else -> lineCount + lineRandom.nextInt(0..(MathUtils.max(lineCount * 0.4f, 1f)).toInt())
    }, countWords(words))
  }

  /**
   * Returns the number of words that should be place into each line.
   *
   * @param lineCount the given number of lines this text has
   * @param wordCount the given number of words
   * @return the number of words that should be in each line
   */
  private fun distributeWords(lineCount: Int, wordCount: Int): IntArray {
    // With no words, `lineCount` is 0 and an empty array is returned.
    if (lineCount == 0 && wordCount > 0) {
      throw IllegalArgumentException("zero lines by more then zero words")
    }
    return IntArray(lineCount).apply {
      java.util.Arrays.fill(this, 1)
      for (index in lineCount until wordCount) {
        this[wordRandom.nextInt(lineCount)] += 1
      }
    }
  }

  /**
   * Split a string into lines.
   *
   * @param text string that should be splitted.
   * @return a array of lines that contain words.
   */
  private fun splitWords(text: String): ArrayList<WordList> {
    val words = WordList()
    words.fill(text)
    return splitLines(words, distributeWords(computeLineCount(words), words.size))
  }


  /**
   * Input line breaks and tabs are removed, so line breaks come only from the word distribution.
   */
  protected open fun normalizeText(inputText: String): String = inputText.replace('\n', ' ').replace('\t', ' ')

  protected open fun countWords(words: WordList) = words.size

  /**
   * You can change the number of lines that will be produced by our system.
   *
   * @param words recognized for the current textLayout
   */
  protected open fun computeTargetLineCount(words: WordList): Int = Math.ceil(Math.sqrt(words.size.toDouble())).toInt()

  /**
   * A line of 2 characters or fewer merges into the neighbour with fewer characters. A missing
   * neighbour counts as `Integer.MAX_VALUE`, so edge lines merge inward, and a tie goes to the
   * next line.
   */
  protected open fun balanceLines(text: String): ArrayList<WordList> {
    val lines = splitWords(text)

    // Each pass rescans from the first line after one merge. It stops when no short line remains
    // or one line is left.
    while (true) {
      val minimumLineLength = 2
      var shortLineIndex = -1

      for (index in lines.indices) {
        val currentLine = lines[index]
        if (currentLine.charCount() < minimumLineLength + 1) {
          shortLineIndex = index
          break
        }
      }

      if (shortLineIndex > -1) {
        val previousLine = lines.getOrNull(shortLineIndex - 1)
        val nextLine = lines.getOrNull(shortLineIndex + 1)

        val sizeA = previousLine?.charCount() ?: Integer.MAX_VALUE
        val sizeB = nextLine?.charCount() ?: Integer.MAX_VALUE

        if (sizeA < sizeB)
          previousLine?.addAll(lines.removeAt(shortLineIndex)) // Append short line with previous
        else
          nextLine?.addAll(0, lines.removeAt(shortLineIndex)) // Prepend short line with next line
      }
      if (shortLineIndex <= -1 || lines.size <= 1) return lines
    }
  }

  protected open fun postProcessLines(inputLines: ArrayList<WordList>) = inputLines

  /**
   * Split words into lines, with a different amount of words per line.
   *
   * @param words to split
   * @param lineWordCounts words distribution between the lines
   */
  private fun splitLines(words: WordList, lineWordCounts: IntArray): ArrayList<WordList> {
    var startIndex = 0
    val lines = ArrayList<WordList>()
    lineWordCounts.forEach {
      val wordCount = it
      val endIndex = startIndex + wordCount
      val lineWords = words.subList(startIndex, MathUtils.min(endIndex, words.size))
      startIndex = endIndex
      lines.add(WordList(lineWords))
    }
    return lines
  }

  /**
   * The method to provide us with the config we want to use to draw a line of the text.
   *
   * App devs can overwrite this method to provide different configs per line.
   * @param lineIndex the index of the line we translating
   * @param words the contents of the line to translate
   */
  protected open fun getLineConfig(lineIndex: Int, words: WordList): FontConfig = configObservable.get()

  /**
   * Build a line of text
   *
   * The method build a line from a list of words.
   * @param words the word list for the line
   * @param index the lines index
   * @param width max width of the line
   * @param attributes to render the line
   */
  protected open fun createLine(words: WordList, index: Int, width: Float, attributes: TextAttributes): TextBlock {
    return SingleLineText(words, width, attributes)
  }

  fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }

  protected open fun getFontProvider(): Backdrop? = fontProvider

  protected fun getAssetConfig(): AssetConfig = assetConfigLazy.value

  protected fun getFontIdentifiers(): List<String> {
    return fontIdentifiers
  }


  protected open fun getConfigs(): Array<FontConfig> {
    return lazyConfigs.value
  }


  fun notifyListeners(now: Long) {
    for (listener in listeners) {
      listener.onChanged(now)
    }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeStringList(fontIdentifiers)
  }

  override val configType: Class<out BaseAsset>
    get() = TextLayoutConfig::class.java

  protected open fun buildLines(lines: ArrayList<WordList>, width: Float): MutableList<TextBlock> {
    return (0 until lines.size).map {
      val words = lines[it]
      val config = getLineConfig(it, lines[it])
      val textAttributes = TextAttributes(config)
      val textBlock = createLine(words, it, width, textAttributes)
      // Each block is laid out before it is returned, so callers receive measured blocks.
      textBlock.relayout()
      textBlock
    }.toMutableList()
  }

  open fun layoutText(text: String, width: Float): TextLayoutResult {
    val normalizedText = normalizeText(text)
    val lines = postProcessLines(balanceLines(normalizedText))
    // Padding values are fractions of `width`.
    val maxTextWidth = width - width * padding.horizontal()
    val textBlocks = buildLines(lines, maxTextWidth)
    return TextLayoutResult(normalizedText, lines, padding, textSize, textBlocks, getFontProvider(), width)
  }

  protected val padding = FrameRect.permanent(0f, 0f, 0f, 0f)

  /**
   * `LazyThreadSafetyMode.NONE` means first access must not race between threads.
   */
  private val assetConfigLazy = lazy(LazyThreadSafetyMode.NONE) {
    getStateHandler()!!.getStateModel(AssetConfig::class.java)
  }

  /**
   * Throws instead of returning null when no handler is bound.
   */
  protected fun getStateHandler(): StateHandler? = stateHandler ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")

  companion object
}
