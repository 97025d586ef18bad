/*
 * Writes a list of tag strings into an Apollo list field, one string item per element, in list
 * order.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.InputFieldWriter

internal class TagsListWriter(private val list: List<String>): InputFieldWriter.ListWriter {
  override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
    for (item in list) {
      listItemWriter.writeString(item)
    }
  }
}
