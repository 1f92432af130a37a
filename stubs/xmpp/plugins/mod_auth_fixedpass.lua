-- Replacement of the app's XMPP server for local runs: prosody auth provider in which every username exists and
-- the only accepted password is fixed_password (default "123"), as the app logs in with its uid and "123".
-- SASL PLAIN only. Used by stubs/xmpp/prosody.cfg.lua.
local new_sasl = require "util.sasl".new;
local secret = module:get_option_string("fixed_password", "123");

local provider = {};
function provider.test_password(username, password) return password == secret; end
function provider.user_exists(username) return true; end
function provider.users() return function() return nil; end end
function provider.set_password(username, password) return nil, "Passwords are fixed"; end
function provider.create_user(username, password) return true; end
function provider.delete_user(username) return nil, "Not supported"; end
function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(sasl, username, password, realm)
			return password == secret, true;
		end
	});
end

module:provides("auth", provider);
