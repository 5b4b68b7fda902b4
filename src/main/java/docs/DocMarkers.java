/*
 * Declares fifteen empty nested annotation types, MarkerA through MarkerO; with no retention given
 * they stay in class files but are not readable through reflection at run time.
 */
package docs;

public class DocMarkers {
  public @interface MarkerA {}

  public @interface MarkerB {}

  public @interface MarkerC {}

  public @interface MarkerD {}

  public @interface MarkerE {}

  public @interface MarkerF {}

  public @interface MarkerG {}

  public @interface MarkerH {}

  public @interface MarkerI {}

  public @interface MarkerJ {}

  public @interface MarkerK {}

  public @interface MarkerL {}

  public @interface MarkerM {}

  public @interface MarkerN {}

  public @interface MarkerO {}
}
