// Stand-in H5 script (stubs/server): the pages' call of the app's bridge and their query parameters.
function bridge(command, content, params, cb) {
  window.WebViewJavascriptBridge.callHandler("executeNative",
      JSON.stringify({command: command, content: content, params: params || {}}), cb);
}
function query(key) {
  var m = new RegExp("[?&]" + key + "=([^&]*)").exec(location.search);
  return m ? decodeURIComponent(m[1]) : "";
}
