/*
 * Vector that sorts its elements in place by quicksort with the LessThan given to the constructor.
 * With no comparator, sort does nothing.
 */
package unnamed;

import java.util.Vector;

public class SortableVector extends Vector {

  private LessThan comparator = null;

  public SortableVector(LessThan t) {
    comparator = t;
  }

  public SortableVector() {
  }

  public void sort() {
    if (size()<=1) {
      return; // no need
    }
    if (comparator == null) {
      return;
    }
    quickSort(0, size()-1);
  }

  private void quickSort(int start, int end) {
    if(end>start) {
      // The middle element is the pivot, so a list already in order (or reversed) splits in halves.
      swap((start+end)/2, end);
      Object pivot = elementAt(end);
      int l = start - 1;
      int r = end;
      while (true) {
        while(comparator.isLess(elementAt(++l), pivot));
        while(r>0 && comparator.isLess(pivot, elementAt(--r)));
        // Once the scans cross, l holds the first element that is not less than the pivot.
        if(l>=r) {
          break;
        }
        swap(l, r);
      }
      // Puts the pivot into its final slot l, then sorts each side recursively, leaving the pivot
      // out.
      swap(l, end);
      quickSort(start, l-1);
      quickSort(l+1, end);
    }
  }

  private void swap(int start, int end) {
    Object tmp = elementAt(start);
    setElementAt(elementAt(end), start);
    setElementAt(tmp, end);
  }

}
