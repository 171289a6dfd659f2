package tiny.lib.sorm;

/**
 * SormObject under another name: a record whose public fields are saved to and loaded from
 * preferences.
 */
public abstract class Entity extends SormObject {

	/**
	 * Same as store(writer): beforeSave runs, then each field is written.
	 */
	public void save(PrefsWriter writer) {
		store(writer);
	}

}
