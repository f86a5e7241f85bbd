package app.brarizo.Models.Install;

/**
 * A city of a country: {"id", "name"}. It shares Category's id and name, so the same list adapter
 * shows both.
 */
public class City extends Category {
}
