/*
 * Shows a list of string tags in a RecyclerView and reports user edits through the listener
 * fields. applyTags is the one path that stores a copy of the tags, turns them into typed
 * ListItems for the current Mode and submits them to the adapter. In Editable mode each tag is
 * removable and an add item follows while fewer than maxCount tags exist. In Buttons mode tag
 * widths are measured so that at most two rows show, with a "more" item standing in for the rest.
 * Clicks come back through onTagItemClick keyed by item type, and tags and mode survive in the
 * saved-state Bundle.
 */
package by.dramebex.ui.tags

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import by.dramebex.feed.search.FeedSearchFragment
import j2.BundleArgs
import kotlin.math.roundToInt
import l4.TagsAdapter
import l4.mode
import l4.superState
import l4.tags
import m4.Analytics
import r4.bundleOf
import r4.doOnLaidOut
import r4.findActivity
import t4.BaseListAdapter
import t4.ListItem
import y1.ViewIds

class TagsView : FrameLayout, BaseListAdapter.OnItemClickListener {
  enum class Mode {
    Editable,
    Buttons
  }

  /**
   * Holds the copy made by applyTags; addTag and removal mutate this same list before rebuilding.
   */
  var tags: ArrayList<String>? = null
    private set

  private val adapter = TagsAdapter(this)
  private val tagPaint by lazy {
    (LayoutInflater.from(context).inflate(R.layout.item_list_tag_button, this, false) as TextView).paint
  }
  var changeListener: ((tags: List<String>?) -> Unit)? = null
  var removeTagListener: ((tag: String) -> Unit)? = null
  var maxCount = Integer.MAX_VALUE
  var createClickListener: ((view: View) -> Unit)? = null

  private var mode = Mode.Editable
  /**
   * Set true only after the edit-mode preview, so the preview tags are not measured; a "more"
   * click clears it for good, which lets every tag show.
   */
  private var needsMeasure = false

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    inflate(context, R.layout.view_tags, this)

    clipToPadding = false
    clipChildren = false

    findViewById<RecyclerView>(ViewIds.tagsList).adapter = adapter

    if (isInEditMode) {
      applyTags(listOf("Best", "Awesome"))
    }

    needsMeasure = true
  }

  fun addTag(tag: String) {
    // Duplicates are matched ignoring case and are dropped without notifying anyone.
    if (!(tags?.any { it.equals(tag, ignoreCase = true) } ?: false)) {
      (tags ?: ArrayList()).also {
        it.add(tag)
        applyTags(it, mode)
        changeListener?.invoke(tags)
      }
    }
  }

  override fun onTagItemClick(item: ListItem, view: View) {
    when (item.type) {
      // removable tag
      1 -> {
        tags?.remove(item.value)
        applyTags(tags, mode)
        changeListener?.invoke(tags)
        removeTagListener?.invoke(item.value.toString())
      }
      // "add keyword" button
      2 -> {
        createClickListener?.invoke(view)
      }
      // preview tag, opens the search for it
      3 -> {
        val tag = item.value.toString()
        Analytics.logEvent(
          "Lot Tag Clicked",
          mapOf("tag" to tag, "lot_id" to findActivity()?.intent?.let { BundleArgs.lotIdOf(it) })
        )
        context.startActivity(FeedSearchFragment.newIntent(context, tag, "lot_details"))
      }
      // "more" button, shows all tags
      4 -> {
        // With measuring off, the row count stays 0, so every tag is listed and no "more" item
        // appears.
        needsMeasure = false
        applyTags(tags, mode)
      }
    }
  }

  fun applyTags(tags: List<String>?, mode: Mode = Mode.Editable) {
    this.tags = tags?.let { ArrayList(it) }
    this.mode = mode
    val list = ArrayList<ListItem>()
    when (mode) {
      TagsView.Mode.Buttons -> {
        // Before the first layout the width is 0, so the row fitting would be meaningless; the
        // same call is retried once the view is laid out.
        if (needsMeasure && width == 0 && height == 0 && tags?.isNotEmpty() == true) {
          doOnLaidOut { applyTags(tags, mode) }
          return
        }
        val viewWidth = width - paddingLeft - paddingRight

        val moreText = context.getString(R.string.more_suffix)
        val tagPadding = (36 * resources.displayMetrics.density).roundToInt();

        var row = 0
        var sumWidth = 0
        val tagsNotNull = tags
        // Space held back on the second row so a "more" item can still fit after the last shown
        // tag.
        val sumMoreWidth = measureTagWidth(moreText) + tagPadding
        if (tagsNotNull != null && tagsNotNull.isNotEmpty()) {
          // at most two rows are shown, the rest is hidden behind the "more" button
          tagsNotNull.forEachIndexed { index, tag ->
            if (needsMeasure && row < 2) {
              val tagWidth = measureTagWidth(tag) + tagPadding
              sumWidth += tagWidth
              // Example with viewWidth 300, each tag 100 and "more" 80: tags 1 to 3 fill row 0,
              // tag 4 reaches 400 and starts row 1 at 100, tag 5 gives 200 plus 80, which fits.
              // Tag 6 gives 380, so "more" is added and row becomes 2, which hides tags 6 onward.
              if (sumWidth + sumMoreWidth > viewWidth && row == 1) {
                // If the overflowing tag is the last one, nothing would stay hidden, so the tag
                // itself is shown instead of "more".
                if (index >= tagsNotNull.size - 1) {
                  // Item ids are the string hash masked to a non-negative 32-bit value.
                  list.add(ListItem(3, tag, tag.hashCode().toLong() and 0xffffffffL))
                } else {
                  list.add(ListItem(4, moreText, moreText.hashCode().toLong() and 0xffffffffL))
                }
                row++
              } else if (sumWidth > viewWidth) {
                row++
                sumWidth = tagWidth
              }
            }
            if (row < 2) {
              list.add(ListItem(3, tag, tag.hashCode().toLong() and 0xffffffffL))
            }
          }
        }
      }
      TagsView.Mode.Editable -> {
        if (tags?.isNotEmpty() == true) list.addAll(tags.map { ListItem(1, it, it.hashCode().toLong() and 0xffffffffL) })
        if ((tags?.size ?: 0) < maxCount) {
          list.add(
            ListItem(
              2,
              if (list.isEmpty()) context.getString(R.string.add_keyword)
              else null,
              0
            )
          )
        }
      }
    }
    adapter.submit(list)

    // Asks the list for a new layout on a later pass of the UI thread, after submit has been
    // called.
    post {
      findViewById<RecyclerView>(ViewIds.tagsList).requestLayout()
    }
  }

  private fun measureTagWidth(tag: String) = tagPaint.measureText(tag).toInt()

  override fun onRestoreInstanceState(state: Parcelable?) {
    // A Bundle carries the parent state under superState; any other state is passed on unchanged.
    super.onRestoreInstanceState((state as? Bundle)?.superState ?: state)
    if (state is Bundle) {
      applyTags(state.tags, state.mode ?: Mode.Editable)
      // The listener hears the restored tags, just as it does after an edit.
      changeListener?.invoke(tags)
    }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    findViewById<RecyclerView>(ViewIds.tagsList).isEnabled = enabled
    // Rebinds every item after the enabled flag changes.
    adapter.notifyDataSetChanged()
  }

  /**
   * Only tags and mode are stored; needsMeasure is not.
   */
  override fun onSaveInstanceState(): Bundle {
    return bundleOf {
      this.superState = super.onSaveInstanceState()
      this.tags = this@TagsView.tags
      this.mode = this@TagsView.mode
    }
  }

}
