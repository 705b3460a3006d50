/*
 * Keeps a set of integer ranges in parallel starts/ends arrays, with the first count slots in use,
 * in insertion order rather than sorted. Including a range first absorbs every overlapping stored
 * interval into it and then appends it. Excluding a range trims, splits or removes the first
 * stored interval it touches. The arrays double when full.
 */
package unnamed;

import org.apache.regexp.RECompiler;

final class IntervalSet {
    private int capacity = 16;
    int[] starts = new int[this.capacity];
    int[] ends = new int[this.capacity];
    int count = 0;

    IntervalSet(RECompiler owner) {
    }

    /**
     * Removes the interval at i by shifting later entries one slot left. An index at or past count
     * is ignored.
     */
    private void removeAt(int i) {
        if ((this.count == 0) || (i >= this.count)) {
            return;
        }

        for (i++; i < this.count; i++) {
            if ((i - 1) >= 0) {
                this.starts[(i - 1)] = this.starts[i];
                this.ends[(i - 1)] = this.ends[i];
            }
        }

        this.count -= 1;
    }

    /**
     * Each pass looks for one overlap, absorbs it into start/end, removes it and rescans from the
     * beginning. A range already contained in a stored one returns unchanged. With [5,10] stored,
     * adding [8,20] sets start to 5, removes [5,10] and appends [5,20]. Ranges that only abut,
     * like [1,3] and [4,5], stay separate.
     */
    private void addInterval(int start, int end) {
        // merge with overlapping intervals, rescanning after each merge
        outer:
        do {
            for (int i = 0; i < this.count; i++) {
                if ((start >= this.starts[i]) && (end <= this.ends[i])) {
                    return;
                }

                if ((start <= this.starts[i]) && (end >= this.ends[i])) {
                    removeAt(i);
                    continue outer;
                }

                if ((start >= this.starts[i]) && (start <= this.ends[i])) {
                    start = this.starts[i];
                    removeAt(i);
                    continue outer;
                }

                if ((end < this.starts[i]) || (end > this.ends[i])) continue;
                end = this.ends[i];
                removeAt(i);
                continue outer;
            }
            break;
        } while (true);

        // Only the first count entries are copied into the doubled arrays.
        if (this.count >= this.capacity) {
            this.capacity <<= 1;
            int[] tStarts = new int[this.capacity];
            int[] tEnds = new int[this.capacity];
            System.arraycopy(this.starts, 0, tStarts, 0, this.count);
            System.arraycopy(this.ends, 0, tEnds, 0, this.count);
            this.starts = tStarts;
            this.ends = tEnds;
        }

        this.starts[this.count] = start;
        this.ends[this.count] = end;
        this.count += 1;
    }

    /**
     * When include is false, the loop stops after the first interval it changes. Excluding 109
     * from [97,122] removes that interval and re-adds [97,108] and [110,122].
     */
    final void setRange(int start, int end, boolean include) {
        if (include) {
            addInterval(start, end);
            return;
        }

        for (int i = 0; i < this.count; i++) {
            if ((this.starts[i] >= start) && (this.ends[i] <= end)) {
                removeAt(i);
                break;
            }
            if ((start >= this.starts[i]) && (end <= this.ends[i])) {
                int iStart = this.starts[i];
                int iEnd = this.ends[i];
                removeAt(i);
                if (iStart < start) addInterval(iStart, start - 1);
                // If the excluded range reaches the interval's end, there is no right part to
                // re-add.
                if (end >= iEnd) {
                    break;
                }
                addInterval(end + 1, iEnd);
                break;
            }
            // An interval that starts inside the excluded range keeps only its part after end.
            if ((this.starts[i] >= start) && (this.starts[i] <= end)) {
                this.starts[i] = (end + 1);
                break;
            }
            // An interval that ends inside the excluded range keeps only its part before start.
            if ((this.ends[i] < start) || (this.ends[i] > end)) continue;
            this.ends[i] = (start - 1);
            break;
        }
    }

    final void setChar(char c, boolean b) {
        setRange(c, c, b);
    }
}
