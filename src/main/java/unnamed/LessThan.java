/*
 * Ordering test that SortableVector uses to compare two of its elements.
 */
package unnamed;

public interface LessThan {
  boolean isLess(Object a, Object b);
}
