// Page side of the bridge. BridgeWebView runs this when a page has finished loading; its class
// comment describes the message format. Pages wait for it like this:
//   if (window.WebViewJavascriptBridge) { start(WebViewJavascriptBridge); }
//   else { document.addEventListener('WebViewJavascriptBridgeReady', function () { start(WebViewJavascriptBridge); }); }
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var nativeSide = window.WebViewJavascriptBridgeNative;
    var messageHandlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    // messages from Java wait here until the page calls init()
    var receiveQueue = [];
    var uniqueId = 1;

    // data always travels as a string
    function toText(data) {
        if (data === undefined || data === null) {
            return '';
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function post(message) {
        nativeSide.postMessage(JSON.stringify(message));
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function' && responseCallback === undefined) {
            responseCallback = data;
            data = null;
        }
        var message = { handlerName: handlerName || '', data: toText(data) };
        if (typeof responseCallback === 'function') {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        post(message);
    }

    // a message for Java's default handler
    function send(data, responseCallback) {
        callHandler('', data, responseCallback);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    // handler(data, responseCallback) receives the messages Java sends
    function init(handler) {
        defaultHandler = handler;
        var queued = receiveQueue;
        receiveQueue = null;
        if (queued) {
            for (var i = 0; i < queued.length; i++) {
                dispatch(queued[i]);
            }
        }
    }

    function dispatch(message) {
        var responseCallback = function () {};
        if (message.callbackId) {
            var callbackId = message.callbackId;
            responseCallback = function (responseData) {
                post({ responseId: callbackId, responseData: toText(responseData) });
            };
        }
        var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, responseCallback);
        }
    }

    function handleMessageFromNative(message) {
        if (message.responseId) {
            // Java answers one of our calls
            var callback = responseCallbacks[message.responseId];
            if (callback) {
                delete responseCallbacks[message.responseId];
                callback(message.responseData);
            }
        } else if (receiveQueue) {
            receiveQueue.push(message);
        } else {
            dispatch(message);
        }
    }

    var bridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _handleMessageFromNative: handleMessageFromNative
    };
    window.WebViewJavascriptBridge = bridge;

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = bridge;
    document.dispatchEvent(readyEvent);
})();
