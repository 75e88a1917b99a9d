package somo.common.data;

import java.io.Serializable;

/**
 * Serializable base class of the data items shown on the screen, such as DataLineItem.
 */
public class IdentifiableItem implements Serializable {

	private static final long serialVersionUID = 1L;

}
