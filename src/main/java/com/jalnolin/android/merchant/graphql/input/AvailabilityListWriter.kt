/*
 * Writes each availability window into an Apollo list field as a nested object, using that
 * window's own marshaller.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.InputFieldWriter

internal class AvailabilityListWriter(private val list: List<AvailabilityWindowInput>): InputFieldWriter.ListWriter {
  override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
    for (item in list) {
      listItemWriter.writeObject(item.marshaller())
    }
  }
}
