/*
 * Package-private interface that declares no members.
 */
package app.zenraria.ui;

interface PlaceholderMarker {}
