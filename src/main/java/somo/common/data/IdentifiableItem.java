package somo.common.data;

import java.io.Serializable;

/**
 * Base class of items that are told apart by an id.
 */
public class IdentifiableItem implements Serializable {

	private static final long serialVersionUID = 1L;

}
