/*
 * Immutable response value holding a status, a content type, raw body bytes and extra header text.
 * The constructor takes extraHeaders before body, while the fields, equals, hashCode and toString
 * use the order status, contentType, body, extraHeaders.
 */
package app.core;

import java.util.Arrays;

public final class Response {
   public final String status;
   public final String contentType;
   public final byte[] body;
   public final String extraHeaders;

   public Response(String status, String contentType, String extraHeaders, byte[] body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
      this.extraHeaders = extraHeaders;
   }

   @Override
   public final boolean equals(Object o) {
      boolean result;
      if (this != o) {
         if (o instanceof Response) {
            Response other = (Response) o;
            if (UtilsKt.areEqual(this.status, other.status) && UtilsKt.areEqual(this.contentType, other.contentType) && UtilsKt.areEqual(this.body, other.body) && UtilsKt.areEqual(this.extraHeaders, other.extraHeaders)) {
               result = true;
            } else {
               result = false;
            }
         } else {
            result = false;
         }
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // Reads status and extraHeaders directly, so both must be non-null for hashing; the body
      // goes through Arrays.hashCode, which hashes its contents and gives 0 for null.
      int hash = DrawableUtils.mixString(this.status.hashCode() * 31, 31, this.contentType);
      int withBody = (Arrays.hashCode(this.body) + hash) * 31;
      return this.extraHeaders.hashCode() + withBody;
   }

   @Override
   public final String toString() {
      String status = this.status;
      String contentType = this.contentType;
      // Arrays.toString lists the bytes as numbers, or prints null for a null body.
      String body = Arrays.toString(this.body);
      return "Response(status=" + status + ", contentType=" + contentType + ", body=" + body + ", extraHeaders=" + this.extraHeaders + ")";
   }
}
