/*
 * Marker type with no methods; AvatarChoiceClick casts it to a concrete callback.
 */
package app.dialog;

public interface AvatarModifyCallback {

}
