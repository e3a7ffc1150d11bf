/*
 * The combo controls of com.sylelix.mast: the selectors that mast.servlet.CodeSelector,
 * TimeSelector and mast.code.HTMLCombo write into a page, and the catalog page that the
 * code servlet renders (mast.code.ToPageHtmlStyle) into a selector's drop-down or box.
 */

/* A code selector's trigger: opens or closes its drop-down, loading the catalog page once. */
function clickTrigger(id) {
	var d = document.getElementById(id + "___dropdown");
	if (d.style.display == "block") {
		d.style.display = "";
		return;
	}
	if (!d.firstChild) {
		var f = document.createElement("iframe");
		f.className = "combo";
		f.src = catalogURL(d, id);
		d.appendChild(f);
	}
	d.style.display = "block";
}

/* A code box's trigger: opens the catalog page in a window of the trigger's boxW and boxH. */
function clickTriggerX(id) {
	var t = document.getElementById(id + "___trigger");
	window.open(catalogURL(t, id), id, "width=" + parseInt(t.getAttribute("boxW")) + ",height=" + parseInt(t.getAttribute("boxH")));
}

/* The catalog page's address from the loc, meth, ct and iv attributes of e. */
function catalogURL(e, id) {
	var loc = e.getAttribute("loc");
	return loc + (loc.indexOf("?") < 0 ? "?" : "&") + "meth=" + encodeURIComponent(e.getAttribute("meth"))
		+ "&catalog=" + encodeURIComponent(e.getAttribute("ct")) + "&inp=" + encodeURIComponent(id)
		+ "&iv=" + encodeURIComponent(e.getAttribute("iv"));
}

/*
 * An item of the catalog page: its key goes to the selector's hidden input and its title (the
 * text the selector shows for a code) to the ___info box; then the drop-down or box closes.
 */
function clickItem(a, id) {
	if (a.getAttribute("sel") == "0")
		return;
	var w = window.opener || window.parent;
	if (!w.document.getElementById(id))
		w = w.opener; // the code servlet's showbox page holds this page in a frame
	var info = w.document.getElementById(id + "___info");
	w.document.getElementById(id).value = a.getAttribute("key");
	info.value = info.title = a.getAttribute("title");
	var d = w.document.getElementById(id + "___dropdown");
	if (d)
		d.style.display = "";
	else
		window.top.close();
}

/* The quick search box: searches as it is typed. */
function quick(input) {
	setTimeout(function () { searchFlat(input.value); }, 0);
}

/*
 * Shows only the items that hold text: in their first letters (qidx), their text or their key,
 * as the qtype radio says; opens the branches above each one found.
 */
function searchFlat(text) {
	var type = "quick", r = document.getElementsByName("qtype");
	for (var i = 0; i < r.length; i++)
		if (r[i].checked)
			type = r[i].value;
	text = text.toLowerCase();
	var as = document.getElementsByTagName("a");
	for (var i = 0; i < as.length; i++) {
		var a = as[i];
		if (a.className != "item" || !a.getAttribute("key"))
			continue;
		var s = type == "code" ? a.getAttribute("key") : type == "info" ? a.textContent : a.getAttribute("qidx");
		var found = (s || "").toLowerCase().indexOf(text) >= 0;
		a.parentNode.style.display = found ? "" : "none";
		if (found && text)
			openAbove(a);
	}
}

/* A tree branch's button: opens or closes the list of its children. */
function branchClicked(id) {
	branch(id, document.getElementById(id).className == "unexpanded");
}

function branch(id, open) {
	document.getElementById(id).className = document.getElementById(id + "btn").className = open ? "expanded" : "unexpanded";
}

/* Opens the branches above the item a. */
function openAbove(a) {
	for (var p = a.parentNode; p; p = p.parentNode)
		if (p.tagName == "UL" && p.id)
			branch(p.id, true);
}

/* The catalog page's initial value: opens the branches above its item and moves to it. */
function setInitValue(key) {
	var as = document.getElementsByTagName("a");
	for (var i = 0; i < as.length; i++)
		if (as[i].className == "item" && as[i].getAttribute("key") == key) {
			openAbove(as[i]);
			as[i].focus();
		}
}

/* A time part's trigger (id is the part's box): opens its drop-down and closes the others. */
function clickTimeTrigger(id, rootid) {
	var d = document.getElementById(id + "___dropdown");
	var open = d.style.display != "block";
	var ds = document.getElementById(rootid).getElementsByTagName("div");
	for (var i = 0; i < ds.length; i++)
		if (ds[i].className == "hiddenbox")
			ds[i].style.display = "";
	d.style.display = open ? "block" : "";
}

/* A click in a time part's drop-down: the item's key goes to the part's box. */
function clickTimeItem(id) {
	var a = window.event.target;
	if (a.getAttribute("key") == null)
		return;
	document.getElementById(id).value = a.getAttribute("key");
	document.getElementById(id + "___dropdown").style.display = "";
}

/* The hidden input of a time selector: year, month and day, up to the first empty part. */
function timechg(id) {
	var v = "", parts = ["___year", "___month", "___day"];
	for (var i = 0; i < parts.length; i++) {
		var e = document.getElementById(id + parts[i]);
		if (!e || !e.value)
			break;
		v += e.value;
	}
	document.getElementById(id).value = v;
}

/* A typed year: four digits, or "?" for "to date"; anything else is cleared. */
function checkYear(id) {
	var y = document.getElementById(id + "___year");
	if (y.value && !/^(\d{4}|\?\s*)$/.test(y.value)) {
		alert("请输入四位数字的年份");
		y.value = "";
	}
	timechg(id);
}
