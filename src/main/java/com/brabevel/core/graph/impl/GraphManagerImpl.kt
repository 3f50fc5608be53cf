package com.brabevel.core.graph.impl

import com.brabevel.GraphManager
import com.brabevel.core.util.CppSharedPtr

/** The native graph manager; paths are found through the path manager. */
internal class GraphManagerImpl(private val nativeRef: CppSharedPtr) : GraphManager
