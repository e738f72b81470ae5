/*
 * Labelled item ordered by priority alone. Any instance can serve as the comparator, because
 * isLess ignores this.
 */
package unnamed;

public class SortableItem implements LessThan {

  public String label;
  public int priority;

  public boolean isLess(Object s1, Object s2) {
    SortableItem a = (SortableItem)s1;
    SortableItem b = (SortableItem)s2;
    if (a.priority < b.priority) {
      return true;
    }
    return false;
  }

  public SortableItem(String theLabel, int thePriority) {
    label=theLabel;
    priority=thePriority;
  }

}
