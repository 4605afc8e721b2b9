/*
 * Displays a scrollable, selectable list over a shared Vector of Strings, String arrays or
 * BookmarkEntry records, and lets keys and the pointer activate, remove and reorder entries.
 * selected and scrollTop are display indexes. In bookmark mode without showAllItems, entries under
 * a collapsed folder are hidden, so toDisplayIndex and toRawIndex translate between positions in
 * items and visible rows. Bookmark entries are kept as a folder followed by its contiguous
 * descendants, and moveItem and removeGroup move or drop such a block as one unit. setArea must
 * run before painting or scrolling, because it fixes itemHeight, visibleRows and topPadding, which
 * every row calculation uses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BookmarkList2 extends ScreenHost {
	/**
	 * Set by handleKey whenever a navigation key moved the selection; nothing in this class clears
	 * it.
	 */
	public boolean changed;
	/**
	 * Shared with the caller and edited in place by the move and remove methods.
	 */
	public Vector items;
	private Listener listener;
	/**
	 * Pixel height of one row, which is font height plus 4, set by setArea.
	 */
	public int itemHeight;
	/**
	 * Number of whole rows that fit in the area.
	 */
	public int visibleRows;
	public int selected;
	public int scrollTop;
	private String emptyHint;
	public boolean dragging;
	/**
	 * Pointer y where the current gesture started or last scrolled, or -1 when no gesture is
	 * active.
	 */
	public int touchY;
	/**
	 * When true, setSelectedIndex keeps one extra row above the selection in view.
	 */
	private boolean hasNoItems;
	private boolean bookmarkMode;
	public long lastId;
	/**
	 * Blank space above the first row that centres the rows vertically, used only when the items
	 * do not all fit.
	 */
	public int topPadding;
	/**
	 * When true, collapsed folders hide nothing and every entry is its own display row. Folders
	 * then show no child count, and rows with a non-zero id get one extra indent step.
	 */
	private boolean showAllItems;
	private Image bookmarkIcon;
	
	public BookmarkList2(Vector items, Listener listener, String emptyHint) {
		this.touchY = -1;
		this.lastId = -1L;
		this.topPadding = 0;
		this.items = items;
		this.listener = listener;
		this.emptyHint = emptyHint;
	}
	
	public BookmarkList2(final Vector items, final Listener listener, final String emptyHint, final boolean hasNoItems) {
		this(null, listener, emptyHint);
		this.hasNoItems = true;
	}
	
	/**
	 * Only bookmark mode loads the icon strip that paint draws for entries with a non-zero kind.
	 */
	public BookmarkList2(final Vector items, final Listener listener, final String emptyHint, final boolean bookmarkMode, final boolean showAllItems) {
		this(items, listener, emptyHint);
		this.bookmarkMode = bookmarkMode;
		this.showAllItems = showAllItems;
		if (bookmarkMode) {
			this.bookmarkIcon = Settings.loadImage("qb_bookmark.png", 0, 0, 0, 0, true);
		}
	}
	
	/**
	 * Selects the display row of the last raw entry, which in bookmark mode is the last visible
	 * row at or before it.
	 */
	public final void selectLast() {
		final int size = this.items.size();
		if (size > 0) {
			this.setSelectedIndex(this.toDisplayIndex(size - 1));
		}
	}
	
	/**
	 * Type 260 selects the row under the pointer and records its y. Type 261 scrolls by whole rows
	 * once the pointer has moved at least itemHeight. Type 262 activates the selection only if no
	 * scrolling happened and the pointer is still on the selected row, then ends the gesture.
	 */
	public void onPointerEvent(final KeyEvent keyEvent) {
		// count is the number of display rows; for an empty list toDisplayIndex(-1) is -1, so
		// count is 0.
		final int count = this.toDisplayIndex(this.items.size() - 1) + 1;
		if (260 == keyEvent.getType()) {
			// Touches inside the top padding are ignored.
			if (keyEvent.arg2 <= this.area.y + this.topPadding) {
				return;
			}
			// Example: with area.y 20, pointerOffsetY 0, topPadding 5 and itemHeight 20, a pointer
			// at y 87 gives row (87-20-0-5)/20 = 3.
			final int row = (keyEvent.arg2 - this.area.y - Painter.pointerOffsetY - this.topPadding) / this.itemHeight;
			if (row < this.visibleRows && this.scrollTop + row < count) {
				this.selected = this.scrollTop + row;
				this.touchY = keyEvent.arg2;
				super.host.refresh();
			}
		} else if (261 == keyEvent.getType()) {
			if (Math.abs(keyEvent.arg2 - this.touchY) >= this.itemHeight) {
				this.dragging = true;
				if (count > this.visibleRows) {
					// Moving the pointer up scrolls the list down: touchY 200 and a new y of 150
					// with itemHeight 20 give 2 rows. touchY then follows the pointer, so the next
					// step is measured from here.
					final int rows = (this.touchY - keyEvent.arg2) / this.itemHeight;
					this.scrollTop += rows;
					this.touchY = keyEvent.arg2;
					this.clampScroll();
					super.host.refresh();
				}
			}
		} else if (262 == keyEvent.getType()) {
			if (!this.dragging && (keyEvent.arg2 - this.area.y - Painter.pointerOffsetY - this.topPadding) / this.itemHeight == this.selected - this.scrollTop) {
				this.notifyAction();
			}
			this.touchY = -1;
			this.dragging = false;
		}
	}
	
	public final void clampScroll() {
		final int count = this.toDisplayIndex(this.items.size() - 1) + 1;
		if (this.scrollTop + this.visibleRows > count) {
			this.scrollTop = count - this.visibleRows;
		}
		if (this.scrollTop < 0) {
			this.scrollTop = 0;
		}
	}
	
	public final void selectFirst() {
		this.setSelectedIndex(0);
	}
	
	/**
	 * Only type 257 events are handled. The method returns true when the key moved the selection
	 * or activated it.
	 */
	public final boolean handleKey(final KeyEvent keyEvent) {
		boolean handled = false;
		boolean activated = false;
		if (keyEvent.getType() == 257) {
			handled = true;
			// FIRE, or '5' unless keypad select is disabled, activates; the same key may
			// also map to a navigation action below.
			if (keyEvent.arg2 == Canvas.FIRE || (!Settings.keypadSelectDisabled && keyEvent.arg1 == Canvas.KEY_NUM5)) {
				this.notifyAction();
				activated = true;
			}
			// The code in arg1 is mapped first, and arg2 is tried only when arg1 maps to no
			// action.
			int action = Theme.toAction(keyEvent.arg1);
			if (action == -1) {
				action = Theme.toAction(keyEvent.arg2);
			}
			switch (action) {
			// Steps down, wrapping from the last display row to row 0.
			case 24:
			case 26: {
				final int last = this.toDisplayIndex(this.items.size() - 1);
				if (this.selected < last) {
					++this.selected;
				}
				else {
					this.selected = 0;
				}
				this.setSelectedIndex(this.selected);
				break;
			}
			// Steps up, wrapping from row 0 to the last display row; on an empty list the
			// selection stays at 0.
			case 23:
			case 25: {
				if (this.selected > 0) {
					--this.selected;
				}
				else if (this.items.size() > 0) {
					this.selected = this.toDisplayIndex(this.items.size() - 1);
				}
				this.setSelectedIndex(this.selected);
				break;
			}
			// Pages up by visibleRows, stopping at 0.
			case 20: {
				this.selected -= this.visibleRows;
				if (this.selected < 0) {
					this.selected = 0;
				}
				this.setSelectedIndex(this.selected);
				break;
			}
			// Pages down, stopping at the last display row; an empty list is left untouched.
			case 19: {
				if (this.items.size() > 0) {
					this.selected += this.visibleRows;
					final int displayIndex = this.toDisplayIndex(this.items.size() - 1);
					if (this.selected > displayIndex) {
						this.selected = displayIndex;
					}
					this.setSelectedIndex(this.selected);
				}
				break;
			}
			case 22: {
				this.selectFirst();
				break;
			}
			case 21: {
				this.selectLast();
				super.host.refresh();
				break;
			}
			default: {
				handled = false;
				break;
			}
			}
			if (handled) {
				this.changed = true;
			}
			if (handled || activated) {
				super.host.refresh();
			}
		}
		if (!handled) {
			if (!activated) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Translates the selected display row into its position in items, which is what callers need
	 * to read or edit the Vector.
	 */
	public final int getSelectedRawIndex() {
		return this.toRawIndex(this.selected);
	}
	
	public final int getScrollTop() {
		return this.scrollTop;
	}
	
	public final int getVisibleRows() {
		return this.visibleRows;
	}
	
	/**
	 * Example: a font 16 high gives itemHeight 20, and an area 110 high fits 5 rows. With more
	 * than 5 items, topPadding is (110-100)/2 = 5; otherwise it is 0.
	 */
	public void setArea(final Rect area) {
		this.area = new Rect(area);
		this.itemHeight = Theme.getFont().getHeight() + 4;
		this.visibleRows = this.area.height / this.itemHeight;
		if (this.items == null || this.visibleRows >= this.items.size()) {
			this.topPadding = 0;
		}
		else {
			this.topPadding = (this.area.height - this.itemHeight * this.visibleRows) / 2;
		}
	}
	
	/**
	 * In bookmark mode the entry goes together with the descendants that follow it; otherwise only
	 * that element is removed. The selection is then pulled back onto the last display row if it
	 * ran past the end, and the scroll is clamped.
	 */
	public void removeSelected() {
		final int rawIndex = this.toRawIndex(this.selected);
		if (this.bookmarkMode) {
			this.removeGroup(rawIndex);
		}
		else {
			this.items.removeElementAt(rawIndex);
		}
		final int displayIndex = this.toDisplayIndex(this.items.size() - 1);
		if (this.selected > displayIndex) {
			this.selected = displayIndex;
		}
		this.clampScroll();
	}
	
	public void notifyAction() {
		// Activation is reported as menu action 114 with argument -1.
		this.listener.onMenuAction(114, -1);
	}
	
	public void paint(final Graphics graphics) {
		// An empty list shows the wrapped empty hint instead of rows, and any exception while
		// drawing it just ends painting.
		if (this.items.size() == 0) {
			try {
				graphics.setColor(Theme.colors[1]);
				final String[] lines = TextUtil.wrap(this.emptyHint, this.area.width - 8, Theme.getFont(), Settings.getTextMode());
				if (lines != null) {
					for (int i = 0; i < lines.length; ++i) {
						if (lines[i] != null && lines[i].length() > 0) {
							Theme.drawString(lines[i], this.area.x + 4, this.area.y + i * Theme.getFont().getHeight(), Graphics.TOP | Graphics.LEFT, graphics);
						}
					}
					return;
				}
				return;
			}
			catch (Exception ex) {
				return;
			}
		}
		// The caller's clip is saved here and restored at the end, because each row narrows the
		// clip to its own box.
		final Rect clip = GraphicsUtil.getClip(graphics);
		graphics.setFont(Theme.getFont());
		final int height = Theme.getFont().getHeight();
		if (this.items.size() > 0) {
			// Walks raw entries. A hidden entry shares the display index of the visible one before
			// it but leaves text null, so nothing is drawn for it.
			for (int i = 0; i < this.items.size(); ++i) {
				byte kind = 0;
				int iconFrame = 0;
				final int displayIndex;
				// Rows above scrollTop are skipped, and the loop stops at the first display index
				// past the last visible row.
				if ((displayIndex = this.toDisplayIndex(i)) >= this.scrollTop) {
					if (displayIndex - this.scrollTop >= this.visibleRows) {
						break;
					}
					final int row = displayIndex - this.scrollTop;
					int indent = 0;
					final Object element = this.items.elementAt(i);
					String text = null;
					String suffix = null;
					if (element instanceof String) {
						text = (String)element;
					}
					else if (element instanceof String[]) {
						final String[] array = (String[])element;
						// For String arrays the first element is shown, falling back to the second
						// when the first is null or empty.
						if ((text = array[0]) == null || text.length() == 0) {
							text = array[1];
						}
					}
					else if (element instanceof BookmarkEntry) {
						final BookmarkEntry bookmarkEntry = (BookmarkEntry)element;
						if (this.showAllItems || !BookmarkFormScreen.hasCollapsedAncestor(bookmarkEntry)) {
							text = bookmarkEntry.name;
							// For a folder, the contiguous descendants that follow it are scanned
							// and those of kind 1 are counted. The count is shown as a suffix such
							// as (3) only when collapsed folders can hide entries.
							if (bookmarkEntry.kind == 2) {
								int childCount = 0;
								for (int j = i + 1; j < this.items.size(); ++j) {
									final BookmarkEntry child = (BookmarkEntry)this.items.elementAt(j);
									if (!BookmarkFormScreen.isDescendantOf(bookmarkEntry.id, child)) {
										break;
									}
									if (child.kind == 1) {
										++childCount;
									}
								}
								if (!this.showAllItems) {
									suffix = new StringBuffer().append("(").append(childCount).append(")").toString();
								}
							}
							int parentId = bookmarkEntry.parentId;
							// Example: an entry whose parentId chain passes through two folders
							// before reaching 0 is indented 20 pixels, or 30 in the full tree.
							if (this.showAllItems && bookmarkEntry.id != 0) {
								indent += 10;
							}
							// one indentation step per ancestor folder
							while (parentId > 0) {
								final int size = this.items.size();
								for (int k = 0; k < size; ++k) {
									final BookmarkEntry ancestor = (BookmarkEntry)this.items.elementAt(k);
									if (ancestor.id == parentId) {
										parentId = ancestor.parentId;
										break;
									}
								}
								indent += 10;
							}
							// Folders use icon frame 2 in the full tree or when expanded, and
							// frame 1 otherwise; other kinds stay at frame 0.
							if ((kind = bookmarkEntry.kind) == 2) {
								if (this.showAllItems) {
									iconFrame = 2;
								}
								else if (bookmarkEntry.expanded) {
									iconFrame = 2;
								}
								else {
									iconFrame = 1;
								}
							}
						}
					}
					if (text != null && text.length() != 0) {
						// Rows with a non-zero kind reserve 14 pixels for the icon, and the text
						// starts after the left margin, the indent and the icon.
						final int iconSize = (kind == 0) ? 0 : 14;
						final int left = 6 + this.area.x;
						final int width = this.area.width - 8 - 5;
						final int itemHeight = this.itemHeight;
						final int top = this.area.y + this.topPadding + row * this.itemHeight;
						final int textY = top + (itemHeight - height) / 2;
						final int textX = left + 2 + indent + iconSize;
						// The selected row is filled and drawn in the highlight colour, and
						// clipping to the row box keeps long text inside it.
						if (this.selected == displayIndex) {
							graphics.setClip(left, top, width, itemHeight);
							Painter.fillSelection(left, top, width, itemHeight, graphics);
							graphics.setColor(Theme.colors[2]);
						}
						else {
							graphics.setClip(left, top, width, itemHeight);
							graphics.setColor(Theme.colors[1]);
						}
						if (kind != 0) {
							final int iconX = textX - iconSize - 2;
							final int iconY = top + (itemHeight - iconSize) / 2;
							// A strip wider than 14 pixels is treated as frames 14 wide, with the
							// frame chosen by iconFrame; a narrower image is drawn whole at 14 by
							// 12.
							if (this.bookmarkIcon.getWidth() > 14) {
								Painter.drawRegion(this.bookmarkIcon, iconX, iconY, iconSize * iconFrame, 0, iconSize, iconSize, graphics);
							}
							else {
								Painter.drawRegion(this.bookmarkIcon, iconX, iconY, 0, 0, 14, 12, graphics);
							}
						}
						int stringWidth = 0;
						if (suffix != null) {
							stringWidth = Theme.getFont().stringWidth(suffix);
						}
						// The text is shortened to leave room for the indent, icon and suffix, so
						// the count stays visible.
						String string = GraphicsUtil.truncate(text, width - indent - iconSize - stringWidth, graphics.getFont(), Settings.getTextMode());
						if (suffix != null) {
							string = new StringBuffer().append(string).append(suffix).toString();
						}
						Theme.drawString(string, textX, textY, Graphics.TOP | Graphics.LEFT, graphics);
						// The clip returns to the list area before the next row is drawn.
						graphics.setClip(this.area.x, this.area.y, this.area.width, this.area.height);
					}
				}
			}
			final int count = this.toDisplayIndex(this.items.size() - 1) + 1;
			// The scroll bar takes the pixel offset of scrollTop and the full content height
			// including both paddings; for example, 12 rows of 20 pixels with padding 5 give 250.
			Painter.drawScrollBar(this.scrollTop * this.itemHeight, count * this.itemHeight + 2 * this.topPadding, this.area.x + this.area.width, this.area.y, this.area.height, graphics);
			graphics.setClip(clip.x, clip.y, clip.width, clip.height);
		}
	}
	
	/**
	 * Outside the collapsing bookmark view, raw and display indexes are equal. Otherwise the
	 * method counts visible entries from 0 to index and subtracts one, so a hidden entry gets the
	 * index of the visible entry before it. Example: visible, hidden and visible entries at raw 0,
	 * 1 and 2 map to 0, 0 and 1.
	 */
	public final int toDisplayIndex(final int index) {
		int displayIndex = index;
		if (this.bookmarkMode && !this.showAllItems) {
			displayIndex = -1;
			for (int i = 0; i <= index; ++i) {
				if (!BookmarkFormScreen.hasCollapsedAncestor((BookmarkEntry)this.items.elementAt(i))) {
					++displayIndex;
				}
			}
		}
		return displayIndex;
	}
	
	/**
	 * Counts visible entries and returns the raw position of the (displayIndex+1)-th one; with
	 * visible, hidden and visible entries, display 1 gives raw 2. When there are fewer visible
	 * entries than that, it returns items.size().
	 */
	private int toRawIndex(final int displayIndex) {
		int rawIndex = displayIndex;
		if (this.bookmarkMode && !this.showAllItems) {
			int visible = 0;
			int i;
			for (i = 0; i < this.items.size(); ++i) {
				if (!BookmarkFormScreen.hasCollapsedAncestor((BookmarkEntry)this.items.elementAt(i))) {
					if (++visible == displayIndex + 1) {
						return i;
					}
				}
			}
			rawIndex = i;
		}
		return rawIndex;
	}
	
	/**
	 * In bookmark mode the entry and its descendants move in front of the nearest earlier entry
	 * with the same parentId, and selected is recomputed from where the entry landed. Otherwise
	 * the element swaps with the one above it. Returns false at the top or on an empty list.
	 */
	public final boolean moveUp() {
		if (this.items.size() > 0 && this.selected > 0) {
			final int rawIndex = this.toRawIndex(this.selected);
			final Object element = this.items.elementAt(this.toRawIndex(this.selected - 1));
			if (this.bookmarkMode) {
				final BookmarkEntry bookmarkEntry = (BookmarkEntry)this.items.elementAt(rawIndex);
				int target;
				for (target = rawIndex - 1; target >= 0; --target) {
					if (((BookmarkEntry)this.items.elementAt(target)).parentId == bookmarkEntry.parentId) {
						break;
					}
				}
				this.moveItem(rawIndex, target);
				this.selected = this.toDisplayIndex(this.items.indexOf(bookmarkEntry));
			}
			else {
				this.items.setElementAt(this.items.elementAt(this.selected), this.selected - 1);
				this.items.setElementAt(element, this.selected);
				--this.selected;
			}
			this.setSelectedIndex(this.selected);
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the entry at from and its contiguous descendants to position to, then deletes the
	 * original block, so descendants stay right after their folder. When copies land before the
	 * source, removeAt adds the number of inserted entries. Example: [A,B,B1,C] with from 1 and to
	 * 0 becomes [B,B1,A,B,B1,C], and removing at 1+2 = 3 leaves [B,B1,A,C].
	 */
	public final void moveItem(final int from, final int to) {
		final int size = this.items.size();
		int insertAt = to;
		final Object element = this.items.elementAt(from);
		final boolean movingUp = from > insertAt;
		for (int i = from; i < this.items.size(); ++i) {
			final BookmarkEntry bookmarkEntry = (BookmarkEntry)this.items.elementAt(i);
			if (i != from) {
				if (!BookmarkFormScreen.isDescendantOf(((BookmarkEntry)element).id, bookmarkEntry)) {
					break;
				}
			}
			this.items.insertElementAt(bookmarkEntry, insertAt);
			++insertAt;
			// inserting in front of the source shifts it one slot further
			if (movingUp) {
				++i;
			}
		}
		int removeAt = from;
		if (from > to) {
			removeAt = from + (this.items.size() - size);
		}
		this.removeGroup(removeAt);
	}
	
	/**
	 * Collects the index plus the indexes of the contiguous descendants after it, then removes
	 * them from the highest down so the lower indexes stay valid. Does nothing outside bookmark
	 * mode.
	 */
	private void removeGroup(final int index) {
		if (this.bookmarkMode) {
			final BookmarkEntry bookmarkEntry = (BookmarkEntry)this.items.elementAt(index);
			final Vector<Integer> indices = new Vector<Integer>();
			indices.addElement(new Integer(index));
			for (int i = index + 1; i < this.items.size(); ++i) {
				if (!BookmarkFormScreen.isDescendantOf(bookmarkEntry.id, (BookmarkEntry)this.items.elementAt(i))) {
					break;
				}
				indices.addElement(new Integer(i));
			}
			for (int j = indices.size() - 1; j >= 0; --j) {
				this.items.removeElementAt(indices.elementAt(j));
			}
		}
	}
	
	/**
	 * In bookmark mode, finds the next entry with the same parentId, extends i over that sibling's
	 * descendants, and moves the selected block to just after them, so it trades places with the
	 * whole next sibling block. Otherwise the element swaps with the one below it.
	 */
	public final boolean moveDown() {
		final int displayIndex = this.toDisplayIndex(this.items.size() - 1);
		if (this.items.size() <= 0 || this.selected >= displayIndex) {
			return false;
		}
		final Object element = this.items.elementAt(this.selected + 1);
		if (this.bookmarkMode) {
			final int rawIndex = this.toRawIndex(this.selected);
			final BookmarkEntry bookmarkEntry = (BookmarkEntry)this.items.elementAt(rawIndex);
			int i;
			for (i = rawIndex + 1; i < this.items.size(); ++i) {
				final BookmarkEntry sibling = (BookmarkEntry)this.items.elementAt(i);
				if (sibling.parentId == bookmarkEntry.parentId) {
					for (int j = i + 1; j < this.items.size(); ++j) {
						if (!BookmarkFormScreen.isDescendantOf(sibling.id, (BookmarkEntry)this.items.elementAt(j))) {
							break;
						}
						i = j;
					}
					break;
				}
			}
			this.moveItem(rawIndex, i + 1);
			this.selected = this.toDisplayIndex(this.items.indexOf(bookmarkEntry));
		}
		else {
			this.items.setElementAt(this.items.elementAt(this.selected), this.selected + 1);
			this.items.setElementAt(element, this.selected);
			++this.selected;
		}
		this.setSelectedIndex(this.selected);
		return true;
	}
	
	/**
	 * In bookmark mode the block moves to just after its parent folder, first among its siblings,
	 * or to position 0 when no earlier entry has its parentId as id. That branch always returns
	 * true. Otherwise the element moves to the front.
	 */
	public final boolean moveToTop() {
		if (this.bookmarkMode) {
			final int rawIndex = this.toRawIndex(this.selected);
			final BookmarkEntry bookmarkEntry = (BookmarkEntry)this.items.elementAt(rawIndex);
			int parentIndex = -1;
			int i = rawIndex - 1;
			while (i >= 0) {
				if (((BookmarkEntry)this.items.elementAt(i)).id == bookmarkEntry.parentId) {
					parentIndex = i;
					break;
				}
				--i;
			}
			this.moveItem(rawIndex, parentIndex + 1);
			this.setSelectedIndex(this.toDisplayIndex(this.items.indexOf(bookmarkEntry)));
			return true;
		}
		if (this.items.size() > 0 && this.selected > 0) {
			final Object element = this.items.elementAt(this.selected);
			this.items.removeElementAt(this.selected);
			this.items.insertElementAt(element, 0);
			this.setSelectedIndex(0);
			return true;
		}
		return false;
	}
	
	/**
	 * Outside bookmark mode the element goes to the end of the Vector. In bookmark mode the block
	 * goes right after the position findInsertPosition returns for its parentId.
	 */
	public final boolean moveToBottom() {
		if (!this.bookmarkMode) {
			if (this.items.size() > 0) {
				if (this.selected < this.items.size() - 1) {
					final Object element = this.items.elementAt(this.selected);
					this.items.removeElementAt(this.selected);
					this.items.addElement(element);
					final int size = this.items.size();
					if (size > 0) {
						this.setSelectedIndex(size - 1);
					}
					return true;
				}
			}
			return false;
		}
		final int rawIndex = this.toRawIndex(this.selected);
		final BookmarkEntry bookmarkEntry = (BookmarkEntry)this.items.elementAt(rawIndex);
		this.moveItem(rawIndex, BookmarkFormScreen.findInsertPosition(bookmarkEntry.parentId, false) + 1);
		this.setSelectedIndex(this.toDisplayIndex(this.items.indexOf(bookmarkEntry)));
		return true;
	}
	
	/**
	 * Scrolls by the least amount that brings the row into view, then clamps. Example: visibleRows
	 * 5, scrollTop 0 and index 7 give scrollTop 3, showing rows 3 to 7; with hasNoItems set,
	 * scrollTop becomes 2.
	 */
	public final void setSelectedIndex(final int index) {
		this.selected = index;
		if (this.scrollTop > index) {
			this.scrollTop = index;
		}
		if (index >= this.scrollTop + this.visibleRows) {
			this.scrollTop = index - this.visibleRows + 1;
			if (this.hasNoItems) {
				--this.scrollTop;
			}
		}
		if (this.hasNoItems) {
			this.adjustScrollForTop();
		}
		this.clampScroll();
	}
	
	// keeps the row above the selection in view
	public final void adjustScrollForTop() {
		// Row 0 has nothing above it, so it is left alone.
		if (this.selected != 0) {
			if (this.scrollTop >= this.selected) {
				this.scrollTop = this.selected - 1;
			}
		}
	}
	
	public final int getTopPadding() {
		return this.topPadding;
	}
}
