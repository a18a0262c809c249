// Sends the window that opened this one (or this one) to path, and closes this one
function redirectIndexPage(path) {
    if (window.opener) {
        window.opener.location.href = path;
        window.close();
    } else {
        window.location.href = path;
    }
}
