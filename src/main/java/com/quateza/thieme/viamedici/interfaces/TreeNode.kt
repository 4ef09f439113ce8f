/*
 * Generic tree node holding a title, a nesting level (default 1), an open state and its child
 * nodes.
 */
package com.quateza.thieme.viamedici.interfaces

data class TreeNode <NodeType>(
    val children: ArrayList<TreeNode<NodeType>> = ArrayList(),
    val id: String,
    val isActive : Boolean = false,
    var isOpen : Boolean = false,
    val level : Int = 1,
    val navigation : NodeType,
    val title: String
)
