// Injected by BrowserPane into food network pages once they have loaded (outside the Mac), so that the
// recipe on the page can be selected and captured: the site's styles and handlers that block selecting
// and copying text are lifted.
(function () {
    var style = document.createElement("style");
    style.textContent = "* { -webkit-user-select: text !important; user-select: text !important; }";
    (document.head || document.documentElement).appendChild(style);
    document.onselectstart = null;
    document.oncopy = null;
    document.body.onselectstart = null;
    document.body.oncopy = null;
})();
