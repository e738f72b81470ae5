/*
 * Plain record that groups a resource's name, index, texts and extra properties.
 */
package unnamed;

import java.util.Hashtable;

public class ResourceInfo {

  public String name;
  public int index;
  public String description;
  public String label;
  public Hashtable properties;

}
