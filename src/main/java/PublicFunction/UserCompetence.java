/*
 * Empty Serializable marker type that is carried between screens in an Intent.
 */
package PublicFunction;

import java.io.Serializable;

/**
 * 功能权限信息，随 Intent 传递
 */
public class UserCompetence implements Serializable {
	private static final long serialVersionUID = 1L;
}
