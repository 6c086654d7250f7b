// The login page's script, shared by android/index.html and android_landscape/index.html.
// It talks to the SDK through loginJsObject (ZTLibGA.LoginJsObject); Java calls the functions below.
function $(id) { return document.getElementById(id); }

function show(panel) {
	var panels = document.getElementsByClassName('panel');
	for (var i = 0; i < panels.length; i++) {
		panels[i].style.display = panels[i].id == panel ? 'block' : 'none';
	}
}
function set_account(a) { $('account').value = a; $('current_account').innerHTML = a; }
function set_pwd(p) { $('password').value = p; }
function setVal(account, pwd) { set_account(account); set_pwd(pwd); }

function login_js() { loginJsObject.login_js($('account').value, $('password').value); }
function regist_js() { loginJsObject.regist_js($('account').value, $('password').value); }
function enterGame_js() { loginJsObject.enterGame_js(); }
function logout_js() { loginJsObject.logout_js(); }
function manage_js() { loginJsObject.show_manage_panel(); }
function changePwd_js(form) { loginJsObject.changePwd_js($(form + '_old').value, $(form + '_new').value); }
function findkeyRequest_js() { loginJsObject.findkeyRequest_js($('find_mobile').value); }
function changepwd_js() { loginJsObject.changepwd_js($('find_mobile').value, $('find_code').value, $('find_new').value); }
function getbindCode_js() { loginJsObject.getbindCode_js($('bind_mobile').value); }
function bind_phone_js() { loginJsObject.bind_phone_js($('bind_mobile').value, $('bind_code').value); }

window.onload = function () { loginJsObject.document_loaded_js(); };
