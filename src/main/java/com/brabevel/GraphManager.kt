/*
 * A marker type for the graph manager; it has no members.
 */
package com.brabevel

interface GraphManager
