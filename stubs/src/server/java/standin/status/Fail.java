// Stand-in for the status server (GJHttpEngine): the error answer (HTTP status + error_code body); keeps nothing.
package standin.status;

/** Thrown by a handler: answered as HTTP status with {"error_code": code, "error": message}. */
class Fail extends RuntimeException {
  final int http, code;

  Fail(int http, int code, String message) {
    super(message);
    this.http = http;
    this.code = code;
  }
}
