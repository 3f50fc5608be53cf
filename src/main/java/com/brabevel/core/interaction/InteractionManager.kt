/*
 * A marker type for the interaction manager; it has no members.
 */
package com.brabevel.core.interaction

interface InteractionManager
