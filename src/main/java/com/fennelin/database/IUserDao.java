package com.fennelin.database;

import com.fennelin.model.User;

import java.util.List;

/**
 * Write methods report status as an int, 1 for success and 0 for failure, rather than a boolean.
 */
public interface IUserDao {

	/**
	 * @param userInfo
	 * @return 1：添加成功，0：添加失败
	 */
	public int addUserInfo(User.UserInfo userInfo);

	/**
	 * 根据用户id删除本地数据
	 * 
	 * @param userInfo
	 * @return 1:删除成功,0:删除失败
	 */
	public int deleteUserInfo(User.UserInfo userInfo);

	/**
	 * 根据用户id获取用户信息
	 * 
	 * @param userid
	 */
	public User.UserInfo getUserById(String userid);

	/**
	 * 更新用户信息
	 * 
	 * @return 1：成功，0：失败
	 */
	public int updateUserInfo(User.UserInfo userInfo);

	/**
	 * 获取所有用户的id,用于删除更新本地数据
	 */
	public List<String> getUserIdList();

	/**
	 * 将所有用户状态设为false
	 */
	public int updateUserLogoutState();

	/**
	 * Unlike the no-argument version, which sets every user's state to false, this one takes a
	 * single user id.
	 */
	public int updateUserLogoutState(String userId);

	/**
	 * 获取当前登录的用户,返回null说明第一次登录
	 */
	public User.UserInfo getLoginUser();

	/**
	 * 得到包含cookie的用户
	 */
	public User.UserInfo getDefaultRegistUser();

	/**
	 * 获取数据库中所有用户的搜索历史
	 */
	public String getAllSearchHisInfo();
}
